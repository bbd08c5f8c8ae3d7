/*
 * Turns user drags of the seek bar into playback seeks for Audio40985. Programmatic progress
 * changes and changes with no bound service are ignored. The service seeks only while the activity
 * plays its playlist, but the time label follows the thumb either way.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final Audio40985 activity;
	
	ProgressSeekBarListener(final Audio40985 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// The fromUser check keeps the progress updates the app sets itself from feeding back as
		// seeks.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			
			activity.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		;
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		;
	}
}
