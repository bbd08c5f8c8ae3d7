/*
 * When the dialog it listens to is cancelled, interrupts the running track-info task and ends the
 * loading state: updates resume, the task reference is cleared and dialog 3 is removed.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio40970 activity;
    TaskCancelListener(Audio40970 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is pending.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.resumeUpdates();
            activity.clearInfoTask();
            activity.removeDialog(3);
        }
    }
}
