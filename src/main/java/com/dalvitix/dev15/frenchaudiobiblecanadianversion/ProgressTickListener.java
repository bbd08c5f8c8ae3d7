package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

/**
 * Audio40993's blinker: each run shows or hides the current time, and the next run does the
 * opposite.
 */
final class ProgressTickListener implements Runnable {
    final Audio40993 audio;
    /**
     * Starts false, so the first run hides the time and the second run shows it.
     */
    private boolean visible;

    ProgressTickListener(Audio40993 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no view, the phase is left unchanged.
        if (audio.currentTimeView != null) {
            audio.currentTimeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            visible = !visible;
        }
    }
}
