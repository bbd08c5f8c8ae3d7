/*
 * On cancel, clears audio.showingTrackInfo, the flag that the track-info callbacks set just before
 * showing dialog 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class InfoDialogCancelListener implements DialogInterface.OnCancelListener
{
	final Audio40967 audio;

	InfoDialogCancelListener(Audio40967 audio)
	{
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		this.audio.showingTrackInfo = false;
	}
}
