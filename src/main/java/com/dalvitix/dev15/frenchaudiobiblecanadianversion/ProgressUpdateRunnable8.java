/*
 * Moves the seek bar and time label to the audio service's current position. It reposts itself
 * every 1000 ms while playing, so the updates stop by themselves once playback ends.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdateRunnable8
        implements Runnable
{
    @Override
    public final void run()
    {
        if(activity.audioService != null)
        {
            if(activity.seekBar != null)
            {
                int i = activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows 0:00
                // instead of a formatted time.
                if(i != -1)
                {
                    activity.seekBar.setProgress(i);
                    Audio40990.setCurrentTime(activity, Audio40990.formatTime(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    Audio40990.setCurrentTime(activity, "0:00");
                }
                // The repost uses activity.progressUpdater rather than this, so the chain
                // continues only through the runnable that field holds.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else
            {
                Audio40990.isDebugLogEnabled();
            }
        }
    }

    ProgressUpdateRunnable8(Audio40990 audioactivity)
    {
        activity = audioactivity;
    }

    final Audio40990 activity;
}
