/*
 * Handles user drags on the Audio40972 seek bar. It seeks only while its playlist is playing and,
 * whenever the playback service is bound, shows the dragged time through formatTime.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio40972 audio;
	SeekBarListener3(final Audio40972 audio) { this.audio = audio; }
	@Override public final void onStartTrackingTouch(final SeekBar seekBar) { }
	@Override public final void onStopTrackingTouch(final SeekBar seekBar) { }
	@Override public final void onProgressChanged(final SeekBar seekBar,final int progress,final boolean fromUser) {
		// Changes made by code, such as periodic progress updates, are ignored here.
		if (fromUser) {
			if (audio.audioService != null) {
				if (audio.isPlaylistPlaying()) {
					audio.audioService.seekTo(progress);
				}
				audio.updateProgressText(Audio40972.formatTime(progress));
			}
		}
	}
}
