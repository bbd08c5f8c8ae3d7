/*
 * Restores the Radio62073 screen's track-info scroll offset: run scrolls the view vertically to
 * trackInfoScrollY as it stands at run time, keeping x at 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToBottomRunnable2 implements Runnable
{
    final Radio62073 activity;
    final ScrollView scrollView;

    ScrollToBottomRunnable2(Radio62073 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
