/*
 * Removes dialog 3 and shows a toast that track info could not be obtained; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class Audio40992TrackInfoToast
    implements Runnable
{

    Audio40992TrackInfoToast(Audio40992 audio40992)
    {
        activity = audio40992;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio40992 activity;
}
