/*
 * Copies the service's playback position into the seek bar and elapsed-time label, then reposts
 * itself every second while the service reports playing. Nothing happens when audioService is
 * null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Anonymous class to periodically update the progress bar while
 * the media is playing
 *
 */
final class ProgressUpdater implements Runnable {
    final Audio40966 audio;

    ProgressUpdater(Audio40966 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int progress = audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows "0:00" instead
                // of a formatted time.
                if (progress != -1) {
                    audio.seekBar.setProgress(progress);
                    audio.setElapsedTime(Audio40966.formatTime(progress));
                } else {
                    audio.seekBar.setProgress(progress);
                    audio.setElapsedTime("0:00");
                }
                // Loop until we're done playing...
                if (audio.audioService.isPlaying()) {
                    // Reposts the screen's progressUpdater field; once isPlaying turns false, no
                    // repost is made and the loop ends.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the play image is reset, and nothing is reposted.
                Audio40966.setPausedImage();
            }
        }
    }
}
