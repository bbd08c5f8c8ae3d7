/*
 * Relays user drags of a seek bar to the Audio40969 screen: the service seeks only while the
 * playlist is playing, and the time label is set through static helpers that take the screen as an
 * argument.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class AudioServiceSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio40969 audio;
	
	AudioServiceSeekBarListener(Audio40969 paramAudio) {
		this.audio = paramAudio;
	}
	
	@Override
	public final void onProgressChanged(SeekBar paramSeekBar, int progress, boolean fromUser) {
		// Skips progress set from code, such as ProgressUpdateRunnable's setProgress, so those
		// updates never become seeks.
		if (fromUser && audio.audioService != null) {
			if (audio.isPlaylistPlaying())
				audio.audioService.seek(progress);
			Audio40969.setCurrentTime(audio, Audio40969.formatTime(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar arg0)
	{
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar arg0)
	{
	}
}
