/*
 * Shows Audio40972's playback position on the seek bar and in the progress text, then posts
 * audio.progressRunnable through the seek bar again after 1000 ms while the service is playing.
 * Once playback stops, no further post is made.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40972

final class ProgressUpdateRunnable2
    implements Runnable
{

    final Audio40972 audio;

    @Override
    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int i = audio.audioService.getPosition();
                // A position of -1 puts -1 on the bar and "0:00" in the text.
                if(i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.updateProgressText(Audio40972.formatTime(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.updateProgressText("0:00");
                }
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            } else
            {
                // Without a seek bar nothing is updated and no further post is made.
                Audio40972.isDebugLogEnabled();
            }
    }

    ProgressUpdateRunnable2(Audio40972 audio1)
    {
        audio = audio1;
    }
}
