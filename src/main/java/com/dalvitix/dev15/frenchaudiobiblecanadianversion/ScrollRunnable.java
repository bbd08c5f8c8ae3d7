/*
 * Scrolls the track info view to x 0 and y trackInfoScrollY, reading the value when run rather
 * than when constructed.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

/**
 * Anonymous class to scroll the track info display
 *
 */
final class ScrollRunnable implements Runnable {
    final Audio40966 audio;
    final ScrollView scrollView;

    ScrollRunnable(Audio40966 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
