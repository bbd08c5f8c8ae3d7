/*
 * Each run toggles Audio40991's current-time view between VISIBLE (0) and INVISIBLE (4) and flips
 * pendingStateFlag. With no view, neither the view nor the flag changes.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class VisibilityBlinker
    implements Runnable
{

    VisibilityBlinker(Audio40991 audio40991)
    {
        activity = audio40991;
    }

    @Override
    public final void run()
    {
        if(activity.currentTimeView != null)
        {
            if(activity.pendingStateFlag)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            activity.pendingStateFlag = !activity.pendingStateFlag;
        }
    }

    final Audio40991 activity;
}
