/*
 * User drags update the current-time text, and they seek the playback service only when it is
 * playing this player's playlist.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Audio40975 player;

	SeekBarChangeListener(final Audio40975 player) { this.player = player; }

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Changes made in code arrive with fromUser false and are ignored, so progress updates
		// never trigger a seek.
		if ((fromUser == true) && (player.audioService != null)) {
			if (player.isPlayingThisPlaylist() == true) { player.audioService.seekTo(progress); }
			player.setCurrentTime(Audio40975.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) { }
}
