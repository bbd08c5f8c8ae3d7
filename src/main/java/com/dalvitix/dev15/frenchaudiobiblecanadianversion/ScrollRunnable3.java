/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, reading that value when
 * it runs rather than when it is built.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
    final Audio40982 audioActivity;
    final ScrollView scrollView;

    ScrollRunnable3(Audio40982 audioActivity, ScrollView scrollView) {
        this.audioActivity = audioActivity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
    }
}
