/*
 * Toggles blinkView between visible (0) and invisible (4) each time it runs: blinkVisible picks
 * the visibility to apply and is then flipped for the next call. It does not repost itself, so
 * whoever posts it must repeat the post.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressBlinkRunnable
        implements Runnable
{
    @Override
    public final void run()
    {
        // With no view, the flag is not flipped either.
        if(activity.blinkView != null)
        {
            if(activity.blinkVisible)
                activity.blinkView.setVisibility(0);
            else
                activity.blinkView.setVisibility(4);
            Audio40990 audioactivity = activity;
            boolean flag;
            if(!activity.blinkVisible)
                flag = true;
            else
                flag = false;
            audioactivity.blinkVisible = flag;
        }
    }

    ProgressBlinkRunnable(Audio40990 audioactivity)
    {
        activity = audioactivity;
    }

    final Audio40990 activity;
}
