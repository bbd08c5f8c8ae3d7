/*
 * Clears showingTrackInfo on the Audio40969 screen for any dialog button, since the button index
 * is ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class ClearPlayingOnOkService implements DialogInterface.OnClickListener
{
	final Audio40969 audio;
	
	ClearPlayingOnOkService(Audio40969 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface paramDialog, int paramInt)
	{
		audio.showingTrackInfo = false;
	}
}
