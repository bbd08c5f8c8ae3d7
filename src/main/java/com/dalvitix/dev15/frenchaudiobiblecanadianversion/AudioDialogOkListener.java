/*
 * Resets the Audio40989 activity's trackInfoShown flag when any button of the dialog it listens to
 * is clicked; the button index is ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioDialogOkListener
        implements android.content.DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.trackInfoShown = false;
    }

    AudioDialogOkListener(Audio40989 audioactivity)
    {
        activity = audioactivity;
    }

    final Audio40989 activity;
}
