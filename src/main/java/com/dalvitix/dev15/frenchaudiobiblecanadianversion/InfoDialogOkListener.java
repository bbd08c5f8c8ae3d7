/*
 * Any button press clears audio.showingTrackInfo, whichever button it was, because whichButton is
 * never checked.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class InfoDialogOkListener implements DialogInterface.OnClickListener
{
	final Audio40967 audio;

	InfoDialogOkListener(Audio40967 audio)
	{
		this.audio = audio;
	}

	public final void onClick(DialogInterface dialog, int whichButton)
	{
		this.audio.showingTrackInfo = false;
	}
}
