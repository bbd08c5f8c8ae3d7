/*
 * On dialog cancel, interrupts a running track-info task on the Audio40969 screen, then calls that
 * screen's static helpers to update the view and reset the stored fields before removing dialog 3.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancelService implements DialogInterface.OnCancelListener
{
	final Audio40969 audio;
	
	CancelTrackInfoOnCancelService(Audio40969 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// When no task is pending, the cancel has no further effect.
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			Audio40969.updateTrackInfoView(audio);
			Audio40969.resetTrackInfoFields(audio);
			audio.removeDialog(3);
		}
	}
}
