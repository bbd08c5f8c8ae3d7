/*
 * Copies the player's position to Audio40982's seek bar and current time text. While the service
 * is playing, it reposts seekUpdater on the seek bar 1000 ms later.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdater3 implements Runnable {
    final Audio40982 audioActivity;

    ProgressUpdater3(Audio40982 audioActivity) {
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
                    Audio40982.setCurrentTimeText(audioActivity, Audio40982.formatTime(position));
                } else {
                    audioActivity.seekBar.setProgress(position);
                    Audio40982.setCurrentTimeText(audioActivity, "0:00");
                }
                if (audioActivity.audioService.isPlaying())
                    audioActivity.seekBar.postDelayed(audioActivity.seekUpdater, 1000L);
            } else {
                // With no seek bar it only syncs player state and posts nothing; with no service
                // it does nothing at all.
                Audio40982.syncPlayerState();
            }
        }
    }
}
