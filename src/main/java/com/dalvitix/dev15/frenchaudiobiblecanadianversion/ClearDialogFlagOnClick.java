/*
 * Clears the activity's showingTrackInfo flag when a button on the track-info dialog is pressed.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class ClearDialogFlagOnClick implements DialogInterface.OnClickListener
{
    final Audio40976 activity;

    ClearDialogFlagOnClick(Audio40976 paramAudio40976)
    {
        this.activity = paramAudio40976;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.activity.showingTrackInfo = false;
    }
}
