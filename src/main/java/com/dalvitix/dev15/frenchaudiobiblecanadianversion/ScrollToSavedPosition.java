/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY, with x fixed at 0. The
 * offset is read when run, not when constructed.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToSavedPosition implements Runnable
{
    final Audio40976 activity;
    final ScrollView scrollView;

    ScrollToSavedPosition(Audio40976 paramAudio40976, ScrollView paramScrollView)
    {
        this.activity = paramAudio40976;
        this.scrollView = paramScrollView;
    }

    @Override
    public final void run()
    {
        ScrollView localScrollView = this.scrollView;
        int i = this.activity.trackInfoScrollY;
        localScrollView.scrollTo(0, i);
    }
}
