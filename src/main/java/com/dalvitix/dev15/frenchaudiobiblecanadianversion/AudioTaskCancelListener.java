/*
 * When the dialog is cancelled while a task is running, interrupts that task and tears down the
 * dialog-close and track-info loading timers and dialog 3 on the Audio40989 activity.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioTaskCancelListener
        implements android.content.DialogInterface.OnCancelListener
{
    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no current task, the cancel does nothing.
        if(activity.currentTask != null)
        {
            activity.currentTask.cancel(true);
            activity.cancelDialogCloseTimer();
            activity.cancelTrackInfoLoadingTimers();
            activity.removeDialog(3);
        }
    }

    AudioTaskCancelListener(Audio40989 audioactivity)
    {
        activity = audioactivity;
    }

    final Audio40989 activity;
}
