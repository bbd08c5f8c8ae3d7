/*
 * Cancelling the track-info dialog cancels the screen's lookup task, clears its pending item, and
 * removes dialog 3.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running lookup.
 */
final class ProgressCancelListener3 implements DialogInterface.OnCancelListener
{
    final Radio62073 activity;

    ProgressCancelListener3(Radio62073 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            // Clearing these fields means a second cancel does nothing.
            activity.trackInfoTask = null;
            activity.pendingInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
