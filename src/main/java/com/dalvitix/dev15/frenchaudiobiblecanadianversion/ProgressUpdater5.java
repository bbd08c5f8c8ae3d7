/*
 * Copies the audio service's playback position into Audio40991's seek bar and current-time text,
 * then reposts activity.seekBarUpdater after one second while the service is playing. It does
 * nothing when there is no service.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdater5
    implements Runnable
{

    ProgressUpdater5(Audio40991 audio40991)
    {
        activity = audio40991;
    }

    @Override
    public final void run()
    {
        if(activity.audioService != null)
            if(activity.seekBar != null)
            {
                int i = activity.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the time text shows 0:00
                // instead of a formatted value.
                if(i != -1)
                {
                    activity.seekBar.setProgress(i);
                    Audio40991.setCurrentTime(activity, Audio40991.formatTime(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    Audio40991.setCurrentTime(activity, "0:00");
                }
                // Keep updating once a second while playing
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
            } else
            {
                Audio40991.isDebugLogEnabled();
            }
    }

    final Audio40991 activity;
}
