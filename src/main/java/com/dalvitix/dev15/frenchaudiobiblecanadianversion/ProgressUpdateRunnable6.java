/*
 * Refreshes the seek bar and elapsed-time label from the service position. It reposts itself every
 * 1000 ms while the service is playing, so updates stop once playback halts. A position of -1 is
 * written to the bar as is, while the label shows 0:00. With no seek bar, it re-initialises the
 * playback UI instead.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdateRunnable6 implements Runnable {
	
	final Audio40986 activity;
	
	ProgressUpdateRunnable6(final Audio40986 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int currentPos = activity.audioService.getCurrentPosition();
				
				if (currentPos != -1) {
					activity.seekBar.setProgress(currentPos);
					Audio40986.setTimeCurrent(activity, Audio40986.formatTime(currentPos));
				} else {
					activity.seekBar.setProgress(currentPos);
					Audio40986.setTimeCurrent(activity, "0:00");
				}
				
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
				}
			} else {
				Audio40986.initPlaybackUi();
			}
		}
	}
}
