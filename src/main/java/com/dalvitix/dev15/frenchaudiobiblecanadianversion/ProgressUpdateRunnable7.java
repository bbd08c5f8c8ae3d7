/*
 * Refreshes the seek bar and position label of an Audio40989 from the audio service, and reposts
 * itself once a second while playback continues.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdateRunnable7 implements Runnable {
    final Audio40989 audio;
    ProgressUpdateRunnable7(final Audio40989 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int position = audio.audioService.getCurrentPosition();
                // -1 marks an unknown position; the bar still receives -1, but the label shows
                // "0:00" instead of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    // Update the current playback position label
                    audio.updatePositionLabel(Audio40989.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    // Update the current playback position label
                    audio.updatePositionLabel("0:00");
                }
                // Rescheduling happens only while playing, so the loop ends on pause or stop and
                // must be posted again to resume; it posts audio.progressUpdater rather than this
                // instance directly.
                if (audio.audioService.isPlaying()) {
                    // Run again every second while playing.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                Audio40989.debugLog();
            }
        }
    }
}
