/*
 * Applies user drags of the seek bar: it seeks the playback service only while this playlist is
 * playing, and updates the time label whenever the service is bound; changes made by code are
 * ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio40973 audio;
	PlaybackSeekBarListener(final Audio40973 audio) { this.audio = audio; }
	@Override public final void onStartTrackingTouch(final SeekBar seekBar) { }
	@Override public final void onStopTrackingTouch(final SeekBar seekBar) { }
	@Override public final void onProgressChanged(final SeekBar seekBar,final int progress,final boolean fromUser) {
		if (fromUser) {
			if (audio.audioService != null) {
				if (audio.isPlaylistPlaying()) {
					audio.audioService.seekTo(progress);
				}
				audio.setCurrentSeconds(Audio40973.getTimeStringFromMillis(progress));
			}
		}
	}
}
