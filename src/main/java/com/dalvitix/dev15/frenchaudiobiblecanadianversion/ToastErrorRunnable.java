/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained; the task and
 * item references are left as they are.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class ToastErrorRunnable
        implements Runnable
{
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    ToastErrorRunnable(Audio40990 audioactivity)
    {
        activity = audioactivity;
    }

    final Audio40990 activity;
}
