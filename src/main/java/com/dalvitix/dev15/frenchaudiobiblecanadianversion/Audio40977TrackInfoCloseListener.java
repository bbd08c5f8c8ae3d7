/*
 * Click handler that clears the activity's track-info showing flag. The button index is ignored,
 * so every button closes the info the same way.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40977TrackInfoCloseListener implements DialogInterface.OnClickListener
{
    final Audio40977 activity;

    Audio40977TrackInfoCloseListener(Audio40977 paramAudio40977)
    {
        this.activity = paramAudio40977;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.activity.trackInfoShowing = false;
    }
}
