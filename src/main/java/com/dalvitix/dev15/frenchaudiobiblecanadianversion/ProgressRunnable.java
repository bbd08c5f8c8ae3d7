/*
 * Copies the playback position into the seek bar and the current-time text, then reposts the
 * player's progressUpdater one second later, but only while playing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressRunnable implements Runnable {
	final Audio40975 player;

	ProgressRunnable(final Audio40975 player) { this.player = player; }

	@Override
	public final void run() {
		if (player.audioService == null) { }
		else if (player.seekBar == null) {
			Audio40975.refreshPlayback();
		}
		else {
			int currentTime = player.audioService.getPosition();
			// A position of -1 still goes to the seek bar, but the text shows 0:00.
			if (currentTime != -1) {
				player.seekBar.setProgress(currentTime);
				player.setCurrentTime(Audio40975.formatTime(currentTime));
			}
			else {
				player.seekBar.setProgress(currentTime);
				player.setCurrentTime("0:00");
			}
			if (player.audioService.isPlaying() == true) { player.seekBar.postDelayed(player.progressUpdater, 1000); }
		}
	}
}
