/*
 * Clears the activity's showingTrackInfo flag when the track-info dialog is cancelled, for example
 * by the back key.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class ClearDialogFlagOnCancel implements DialogInterface.OnCancelListener
{
    final Audio40976 activity;

    ClearDialogFlagOnCancel(Audio40976 paramAudio40976)
    {
        this.activity = paramAudio40976;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface)
    {
        this.activity.showingTrackInfo = false;
    }
}
