/*
 * Polls the playback service position for an Audio40971 screen, mirrors it on the seek bar and
 * time label, and reposts itself after 1000 ms through the activity's progressUpdater field. It
 * keeps doing so only while the service reports playing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdaterVariant implements Runnable {

    final Audio40971 activity;
    ProgressUpdaterVariant(Audio40971 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 goes to the bar unchanged, while the label shows 0:00 rather
                // than a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(Audio40971.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setTimeText("0:00");
                }

                // Keep polling while playback is running
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar the controls are refreshed and polling ends here.
                Audio40971.refreshControls();
            }
        }
    }

}
