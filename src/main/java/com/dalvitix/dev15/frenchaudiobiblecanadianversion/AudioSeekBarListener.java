/*
 * Relays user drags of a seek bar to the Audio40968 screen: the service seeks only while the
 * playlist is playing, and the elapsed-time label follows the thumb in either case.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio40968 audio;
	
	AudioSeekBarListener(Audio40968 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(SeekBar paramSeekBar, int progress, boolean fromUser) {
		// Changes made from code arrive with fromUser false and are ignored, as are all changes
		// while no audio service is bound.
		if (fromUser && audio.audioService != null) {
			if (audio.isPlaylistPlaying())
				audio.audioService.seek(progress);
			audio.setCurrentTime(TimeFormatter.formatTime(progress));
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
