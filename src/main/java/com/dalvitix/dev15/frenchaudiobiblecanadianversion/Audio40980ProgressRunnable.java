/*
 * Copies the audio service's position to the seek bar and time label, and reposts itself after
 * 1000 ms only while the service is playing, so the polling stops on its own after a pause or
 * stop.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class Audio40980ProgressRunnable implements Runnable {
    final Audio40980 activity;

    Audio40980ProgressRunnable(Audio40980 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if ((activity.audioService != null) && (activity.seekBar != null)) {
            final int position;

            position = activity.audioService.getPosition();
            activity.seekBar.setProgress(position);
            // A position of -1 is shown as 0:00 instead of being formatted, though the seek bar
            // still receives -1.
            if (position != -1) {
                activity.setCurrentTime(TimeFormatter.formatTime(position));
            }
            else {
                activity.setCurrentTime("0:00");
            }

            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressRunnable, 1000);
            }
        }
    }
}
