/*
 * Cancel listener for the progress dialog with id 3. It interrupts the running track-info task,
 * resets the pending fields, stops the task and removes the dialog.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener
{
    final Audio40976 activity;

    CancelTaskOnCancel(Audio40976 paramAudio40976)
    {
        this.activity = paramAudio40976;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface)
    {
        // If no task is running, the cancel does nothing here.
        if (this.activity.trackInfoTask != null)
        {
            // Passing true lets AsyncTask interrupt the worker thread if it is mid-run.
            this.activity.trackInfoTask.cancel(true);
            Audio40976.resetTrackInfoFields(this.activity);
            Audio40976.stopTrackInfoTask(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
