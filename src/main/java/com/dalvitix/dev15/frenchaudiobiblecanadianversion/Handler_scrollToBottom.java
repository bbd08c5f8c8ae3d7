/*
 * Scrolls the view to Audio40980.trackInfoScrollY at x 0. The value is read when the runnable
 * runs, not when it is created.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class Handler_scrollToBottom implements Runnable {
    final Audio40980 activity;
    final ScrollView scrollView;

    Handler_scrollToBottom(Audio40980 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
