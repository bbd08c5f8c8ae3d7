/*
 * On dialog cancel, interrupts a running track-info task on the Audio40968 screen, clears the task
 * and its item, and removes dialog 3.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel implements DialogInterface.OnCancelListener
{
	final Audio40968 audio;
	
	CancelTrackInfoOnCancel(Audio40968 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no task pending, nothing happens, so repeated cancels do nothing.
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
			audio.trackInfoItem = null;
			audio.removeDialog(3);
		}
	}
}
