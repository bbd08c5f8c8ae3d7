/*
 * Clears the Audio40990 activity's infoDialogShown flag when the dialog it is attached to is
 * cancelled, so the flag again reads false once that dialog goes away without a button press.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioDialogCancelListener
        implements android.content.DialogInterface.OnCancelListener
{
    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.infoDialogShown = false;
    }

    AudioDialogCancelListener(Audio40990 audioactivity)
    {
        activity = audioactivity;
    }

    final Audio40990 activity;
}
