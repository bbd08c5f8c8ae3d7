/*
 * Resets the activity's showingTrackInfo flag to false when the dialog this listener is attached
 * to is cancelled, so the flag follows the dialog.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40992DismissListener
    implements android.content.DialogInterface.OnCancelListener
{

    Audio40992DismissListener(Audio40992 audio40992)
    {
        activity = audio40992;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }

    final Audio40992 activity;
}
