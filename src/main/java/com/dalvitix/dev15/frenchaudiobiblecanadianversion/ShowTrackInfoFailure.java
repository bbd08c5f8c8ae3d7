/*
 * Closes progress dialog 3 and shows a long toast saying the track info could not be fetched. No
 * info dialog is opened.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class ShowTrackInfoFailure implements Runnable
{
    final Audio40976 activity;

    ShowTrackInfoFailure(Audio40976 paramAudio40976)
    {
        this.activity = paramAudio40976;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
