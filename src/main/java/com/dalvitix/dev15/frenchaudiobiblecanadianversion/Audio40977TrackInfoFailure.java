/*
 * Runnable for a failed track-info lookup. It removes dialog 3 and shows the
 * unable-to-get-track-info string in a long toast.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class Audio40977TrackInfoFailure implements Runnable
{
    final Audio40977 activity;

    Audio40977TrackInfoFailure(Audio40977 paramAudio40977)
    {
        this.activity = paramAudio40977;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
