/*
 * Runnable that scrolls a ScrollView to the activity's trackInfoScrollY, read when run rather than
 * when built, with x fixed at 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class Audio40992ScrollTask
    implements Runnable
{

    Audio40992ScrollTask(Audio40992 audio40992, ScrollView scrollview)
    {
        activity = audio40992;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio40992 activity;
    final ScrollView scrollView;
}
