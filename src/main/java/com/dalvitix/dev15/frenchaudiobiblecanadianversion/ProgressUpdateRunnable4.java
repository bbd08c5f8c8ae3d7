/*
 * Updates the seek bar and time label from the playback service's position. It re-posts itself
 * every second while audio is playing. It does nothing and stops rescheduling when no service is
 * set.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdateRunnable4 implements Runnable
{
    final Audio40977 activity;

    ProgressUpdateRunnable4(Audio40977 paramAudio40977)
    {
        this.activity = paramAudio40977;
    }

    @Override
    public final void run()
    {
        if (this.activity.audioService != null)
        {
            if (this.activity.seekBar != null)
            {
                int i = this.activity.audioService.getCurrentPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of formatting -1.
                if (i != -1)
                {
                    this.activity.seekBar.setProgress(i);
                    String str2 = Audio40977.formatTime(i);
                    Audio40977.setCurrentTime(this.activity, str2);
                }
                else
                {
                    this.activity.seekBar.setProgress(i);
                    Audio40977.setCurrentTime(this.activity, "0:00");
                }
                // Rescheduling happens only while playing, so pausing or stopping ends the update
                // loop until it is posted again.
                if (this.activity.audioService.isPlaying())
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
            else
            {
                // Without a seek bar, a full playback-state refresh runs instead of a progress
                // update.
                Audio40977.refreshPlaybackState();
            }
        }
    }
}
