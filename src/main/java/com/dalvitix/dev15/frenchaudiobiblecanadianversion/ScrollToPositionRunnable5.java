/*
 * Scrolls a given ScrollView back to the vertical offset saved in trackInfoScrollY on an
 * Audio40988, with the horizontal offset fixed at 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final Audio40988 audio;
    final ScrollView view;
    ScrollToPositionRunnable5(final Audio40988 activity, final ScrollView sv) {
        audio = activity;
        view = sv;
    }

    @Override
    public final void run() {
        // Restore the saved scroll position
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
