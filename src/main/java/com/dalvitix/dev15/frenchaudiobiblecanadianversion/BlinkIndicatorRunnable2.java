/*
 * Flips a blink view between visible and invisible each time it runs, for whatever code posts it
 * repeatedly.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

final class BlinkIndicatorRunnable2 implements Runnable {
    final Audio40989 audio;
    BlinkIndicatorRunnable2(final Audio40989 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        if (audio.blinkView != null) {
            // The flag is applied before it is inverted, so consecutive runs alternate; with no
            // view, the flag stays as it is.
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            // Toggle the visibility for the next run
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
