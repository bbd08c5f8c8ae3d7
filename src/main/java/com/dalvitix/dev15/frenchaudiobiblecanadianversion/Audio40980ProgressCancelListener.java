/*
 * On cancel it stops any running track-info lookup, forgets the task and its pending item, and
 * removes managed dialog 3 so the next showDialog builds it fresh.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running lookup.
 */
final class Audio40980ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio40980 activity;

    Audio40980ProgressCancelListener(Audio40980 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task running, cancelling does nothing more.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
