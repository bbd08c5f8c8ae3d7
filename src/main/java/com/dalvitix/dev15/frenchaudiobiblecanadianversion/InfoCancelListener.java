package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears the flag, so it is not shown again.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener
{
    final Radio62073 activity;

    InfoCancelListener(Radio62073 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Back or a touch outside closes the dialog without the button, so the flag is cleared
        // here too.
        activity.showingTrackInfo = false;
    }
}
