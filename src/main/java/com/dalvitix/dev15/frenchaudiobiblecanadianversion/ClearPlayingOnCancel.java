/*
 * Clears showingTrackInfo on the Audio40968 screen when the dialog is cancelled; ClearPlayingOnOk
 * does the same on a button click.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class ClearPlayingOnCancel implements DialogInterface.OnCancelListener
{
	final Audio40968 audio;
	
	ClearPlayingOnCancel(Audio40968 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface paramDialog) {
		audio.showingTrackInfo = false;
	}
}
