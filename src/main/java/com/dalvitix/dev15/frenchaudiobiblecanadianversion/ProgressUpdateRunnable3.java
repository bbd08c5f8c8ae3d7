/*
 * Copies the playback position into the seek bar and time label, and reposts itself every 1000 ms
 * only while the service is playing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdateRunnable3 implements Runnable {
	final Audio40973 audio;
	ProgressUpdateRunnable3(final Audio40973 audio) { this.audio = audio; }
	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				final int position = audio.audioService.getPosition();
				// A position of -1 is still written to the bar, but the label shows 0:00 instead
				// of a formatted time.
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentSeconds(Audio40973.getTimeStringFromMillis(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentSeconds("0:00");
				}
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
				}
			} else {
                // Without a seek bar it calls updateSeekBar instead and does not reschedule.
                audio.updateSeekBar();
			}
		}
	}
}
