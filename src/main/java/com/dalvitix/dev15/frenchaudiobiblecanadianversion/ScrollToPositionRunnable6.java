/*
 * Scrolls the given ScrollView to the Audio40989 activity's saved vertical scrollPosition, reading
 * the field when it runs, so a value changed after posting is the one used.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6
        implements Runnable
{
    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.scrollPosition);
    }

    ScrollToPositionRunnable6(Audio40989 audioactivity, ScrollView scrollview)
    {
        activity = audioactivity;
        scrollView = scrollview;
    }

    final Audio40989 activity;
    final ScrollView scrollView;
}
