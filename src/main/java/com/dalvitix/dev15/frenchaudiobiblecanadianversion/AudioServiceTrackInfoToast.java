/*
 * Removes dialog 3 on the Audio40969 screen and shows a long toast saying track info could not be
 * fetched.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class AudioServiceTrackInfoToast implements Runnable
{
	final Audio40969 audio;
	AudioServiceTrackInfoToast(Audio40969 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
