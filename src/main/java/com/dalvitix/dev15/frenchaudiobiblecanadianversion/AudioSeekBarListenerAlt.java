/*
 * Handles seek bar drags for an Audio40990 activity: user-moved progress seeks the bound service
 * if seeking is enabled, and the current-time text shows the formatted position.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class AudioSeekBarListenerAlt
        implements android.widget.SeekBar.OnSeekBarChangeListener
{
	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		// Changes made from code (flag false), or made with no bound service, are ignored.
		if (flag && activity.audioService != null) {
			if (activity.isSeekEnabled())
				activity.audioService.seekTo(i);
			Audio40990.setCurrentTime(activity, Audio40990.formatTime(i));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}

	AudioSeekBarListenerAlt(Audio40990 audioactivity) {
		activity = audioactivity;
	}

	final Audio40990 activity;
}
