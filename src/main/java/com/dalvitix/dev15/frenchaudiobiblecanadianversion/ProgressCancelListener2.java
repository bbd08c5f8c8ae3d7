/*
 * When its dialog is cancelled and a track-info task exists, it cancels the task with interruption
 * allowed, calls the activity's clear helpers for the task and the item, and removes dialog 3.
 * With no task, a cancel does nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class ProgressCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    ProgressCancelListener2(Audio40991 audio40991)
    {
        activity = audio40991;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio40991.clearTrackInfoTask(activity);
            Audio40991.clearTrackInfoItem(activity);
            activity.removeDialog(3);
        }
    }

    final Audio40991 activity;
}
