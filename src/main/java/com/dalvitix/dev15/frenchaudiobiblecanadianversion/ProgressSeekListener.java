/*
 * Turns user drags of the seek bar into playback seeks for Audio40986. Only user changes with a
 * bound service count. The seek happens only while the activity plays its playlist, yet the
 * elapsed-time label is updated from the new progress regardless.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	final Audio40986 activity;
	
	ProgressSeekListener(final Audio40986 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Progress set by the progress updater has fromUser false, so it never triggers a seek
		// here.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			
			Audio40986.setTimeCurrent(activity, Audio40986.formatTime(progress));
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
