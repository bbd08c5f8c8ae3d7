/*
 * On dialog cancel, cancels the Audio40973 track-info task with interruption, clears its state and
 * message, and removes dialog 3; with no task, nothing happens.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio40973 audio;
	TaskCancelListener2(final Audio40973 audio) { this.audio = audio; }
	@Override
	public final void onCancel(final DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.clearTrackInfo();
			audio.clearTrackInfoMessage();
			audio.removeDialog(3);
		}
	}
}
