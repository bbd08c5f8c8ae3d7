package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

/**
 * Each tick flips the running time between visible and invisible, so it blinks while the ticker
 * runs.
 */
final class TimerCallback implements Runnable
{
    final Radio62073 activity;

    TimerCallback(Radio62073 activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (activity.currentTimeView != null)
        {
            // ready doubles as the blink phase: true shows the view, then it is flipped so the
            // next tick hides it. No tick does anything while the view is null.
            if (activity.ready)
            {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.ready = !activity.ready;
        }
    }
}
