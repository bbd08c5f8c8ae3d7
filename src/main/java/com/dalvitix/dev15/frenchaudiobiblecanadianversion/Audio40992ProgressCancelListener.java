/*
 * When its dialog is cancelled, stops a pending track info task, clears the activity's task and
 * item, and removes dialog 3; with no task it does nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40992ProgressCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Audio40992ProgressCancelListener(Audio40992 audio40992)
    {
        activity = audio40992;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio40992.clearTrackInfoTask(activity);
            Audio40992.clearTrackInfoItem(activity);
            activity.removeDialog(3);
        }
    }

    final Audio40992 activity;
}
