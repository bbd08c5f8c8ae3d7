/*
 * Polls the playback service position, shows it on an Audio40970 seek bar and time label, and
 * reposts itself one second later through the activity's progressRunnable field while the service
 * is playing. The loop therefore stops on the first run after playback ends.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdater2 implements Runnable {
    final Audio40970 activity;
    ProgressUpdater2(Audio40970 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is still written to the bar as is, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(Audio40970.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setTimeText("0:00");
                }

                // Keep polling while playback is running
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                }
            } else {
                // With no seek bar, only the controls are refreshed and no further poll is
                // scheduled.
                Audio40970.refreshControls();
            }
        }
    }
}
