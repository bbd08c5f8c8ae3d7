/*
 * Resets the activity's showingTrackInfo flag to false when any button of the dialog it is
 * attached to is clicked; the button index is ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40992OkClickListener
    implements android.content.DialogInterface.OnClickListener
{

    Audio40992OkClickListener(Audio40992 audio40992)
    {
        activity = audio40992;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }

    final Audio40992 activity;
}
