/*
 * Clears showingTrackInfo on the Audio40969 screen when the dialog is cancelled, matching
 * ClearPlayingOnOkService for button clicks.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class ClearPlayingOnCancelService implements DialogInterface.OnCancelListener
{
	final Audio40969 audio;
	
	ClearPlayingOnCancelService(Audio40969 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface paramDialog) {
		audio.showingTrackInfo = false;
	}
}
