/*
 * Reacts only to changes the user makes by dragging. It seeks the audio service when this playlist
 * is the one playing, and always sets the time text to the dragged position. Changes made from
 * code, and changes made while no service is bound, are ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio40967 audio;

	SeekBarListener(Audio40967 audio)
	{
		this.audio = audio;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if ((fromUser) && (this.audio.audioService != null))
		{
			if (this.audio.isPlayingThisPlaylist())
				this.audio.audioService.seekTo(progress);

			this.audio.setCurrentTime(TimeFormatter.formatTime(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
