/*
 * Cancel handler for the track-info dialog. Cancelling clears the activity's showing flag, which
 * is set true when the info is shown.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40977TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
    final Audio40977 activity;

    Audio40977TrackInfoCancelListener(Audio40977 paramAudio40977)
    {
        this.activity = paramAudio40977;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface)
    {
        this.activity.trackInfoShowing = false;
    }
}
