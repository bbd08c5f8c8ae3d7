/*
 * Blinks the current time view. Each run shows or hides it according to timeBlinkVisible, using
 * INVISIBLE so the view keeps its layout space, then flips the flag so successive runs alternate.
 * Nothing happens while the view is null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressTickerCallback implements Runnable
{

	final Audio40984 audio;

    ProgressTickerCallback(Audio40984 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.timeCurrent != null)
        {
            if (audio.timeBlinkVisible)
            {
                audio.timeCurrent.setVisibility(0);
            } else
            {
                audio.timeCurrent.setVisibility(4);
            }
            boolean visible;
            if (!audio.timeBlinkVisible)
            {
                visible = true;
            } else
            {
                visible = false;
            }
            audio.timeBlinkVisible = visible;
        }
    }
}
