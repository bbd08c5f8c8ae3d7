/*
 * When a dialog is cancelled, stops a running track-info task, cancels its close and loading
 * timers and removes dialog 3.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio40988 audio;
    CancelTaskListener2(final Audio40988 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            // cancel(true) allows the task's thread to be interrupted.
            audio.trackInfoTask.cancel(true);
            audio.cancelDialogCloseTimer();
            audio.cancelTrackInfoLoadingTimers();
            audio.removeDialog(3);
        }
    }
}
