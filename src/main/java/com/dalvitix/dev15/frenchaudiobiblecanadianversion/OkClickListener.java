/*
 * Click listener that clears Audio40991's showingTrackInfo flag when any button of its dialog is
 * pressed; the button index is ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class OkClickListener
    implements android.content.DialogInterface.OnClickListener
{

    OkClickListener(Audio40991 audio40991)
    {
        activity = audio40991;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }

    final Audio40991 activity;
}
