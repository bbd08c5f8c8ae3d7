/*
 * Copies the player's position to Audio40983's seek bar and current time text. While the service
 * is playing, it reposts progressRunnable on the seek bar 1000 ms later.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class SeekBarUpdater implements Runnable {
    final Audio40983 audioActivity;

    SeekBarUpdater(Audio40983 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void run() {
        if (audioActivity.audioService != null) {
            if (audioActivity.seekBar != null) {
                int position = audioActivity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text shows 0:00 rather than
                // a formatted -1.
                if (position != -1) {
                    audioActivity.seekBar.setProgress(position);
                    Audio40983.setTimeCurrentText(audioActivity, Audio40983.formatTime(position));
                } else {
                    audioActivity.seekBar.setProgress(position);
                    Audio40983.setTimeCurrentText(audioActivity, "0:00");
                }
                if (audioActivity.audioService.isPlaying())
                    audioActivity.seekBar.postDelayed(audioActivity.progressRunnable, 1000L);
            } else {
                // With no seek bar it only syncs player state and posts nothing; with no service
                // it does nothing at all.
                Audio40983.syncPlayerState();
            }
        }
    }
}
