/*
 * Cancels the running track-info task when the dialog is cancelled, then clears its state and
 * message and removes dialog 3; with no task, nothing happens.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioCancelListener implements DialogInterface.OnCancelListener {
	final Audio40972 audio;
    AudioCancelListener(final Audio40972 audio) { this.audio = audio; }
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
