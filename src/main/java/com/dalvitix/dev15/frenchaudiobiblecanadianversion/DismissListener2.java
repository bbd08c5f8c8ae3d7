/*
 * Cancel listener that clears Audio40991's showingTrackInfo flag whenever the dialog it is
 * attached to is cancelled, for example by the back key.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DismissListener2
    implements android.content.DialogInterface.OnCancelListener
{

    DismissListener2(Audio40991 audio40991)
    {
        activity = audio40991;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }

    final Audio40991 activity;
}
