/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained; no field or
 * flag on the owner changes.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable
{

	final Audio40983 audio;

    UnableToGetTrackInfoRunnable(Audio40983 audio)
    {
    	this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
