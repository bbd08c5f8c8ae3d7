/*
 * Cancel handler for a loading dialog. If the activity has a track-info task, it cancels that task
 * with interruption allowed, clears the track-info fields, stops the task and removes dialog 3;
 * with no task, cancelling does nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40977LoadingCancelListener implements DialogInterface.OnCancelListener
{
    final Audio40977 activity;

    Audio40977LoadingCancelListener(Audio40977 paramAudio40977)
    {
        this.activity = paramAudio40977;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface)
    {
        if (this.activity.trackInfoTask != null)
        {
            this.activity.trackInfoTask.cancel(true);
            Audio40977.resetTrackInfoFields(this.activity);
            Audio40977.stopTrackInfoTask(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
