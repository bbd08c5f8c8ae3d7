/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved, using
 * Audio40973 as the context.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
	final Audio40973 audio;
	TrackInfoToastRunnable(final Audio40973 audio) { this.audio = audio; }
	@Override
	public final void run() {
        audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
