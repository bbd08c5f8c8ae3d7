package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

/**
 * Closing the track info dialog with its button clears the flag, so it is not shown again.
 */
final class InfoOkListener implements DialogInterface.OnClickListener
{
    final Radio62073 activity;

    InfoOkListener(Radio62073 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // This clears the same flag as InfoCancelListener; every way of closing the dialog must
        // clear it.
        activity.showingTrackInfo = false;
    }
}
