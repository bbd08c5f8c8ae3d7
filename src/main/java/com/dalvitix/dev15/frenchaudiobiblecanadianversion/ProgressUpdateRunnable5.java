/*
 * Copies the playback position into the seek bar and the time text, then reposts itself one second
 * later while the service reports playing, so updates stop once playback does. Without a service
 * nothing runs.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdateRunnable5 implements Runnable
{

	final Audio40984 audio;

    ProgressUpdateRunnable5(Audio40984 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 still goes to the bar unchanged, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(Audio40984.formatTime(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else
            {
                // With no seek bar yet, ensureProgressRunning is called instead of reposting.
                audio.ensureProgressRunning();
            }
        }
    }
}
