package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

/**
 * Anonymous class to make the "blinker" runnable
 * for when media item is Queued, Streaming, or Playing
 *
 */
final class BlinkTask implements Runnable {

    /**
     * Toggles blinkView each run; one run shows or hides it and flips blinkOn for the next run.
     */
    final Audio40966 audio;

    BlinkTask(Audio40966 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        // A null view makes the run a no-op and leaves blinkOn unchanged.
        if (audio.timeCurrent != null) {
            if (audio.blinkOn)
                audio.timeCurrent.setVisibility(View.VISIBLE);
            else
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            audio.blinkOn = !audio.blinkOn;
        }
    }
}
