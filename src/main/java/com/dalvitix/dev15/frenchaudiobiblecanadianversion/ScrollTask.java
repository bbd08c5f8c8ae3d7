/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, reading the value when the
 * runnable runs rather than when it is created, with x fixed at 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollTask
    implements Runnable
{

    ScrollTask(Audio40991 audio40991, ScrollView scrollview)
    {
        activity = audio40991;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio40991 activity;
    final ScrollView scrollView;
}
