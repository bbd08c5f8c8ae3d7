/*
 * Pushes the audio service's current position into the seek bar and the current-time text. While
 * the service reports playing, it reposts audio.progressUpdater after one second.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class LegacyProgressUpdater implements Runnable
{
	final Audio40968 audio;

	LegacyProgressUpdater(Audio40968 audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		if (this.audio.audioService != null)
		{
			if (this.audio.seekBar != null)
			{
				int position = this.audio.audioService.getCurrentPosition();
				// A position of -1 is still passed to the bar, but the text is fixed at 0:00.
				if (position != -1)
				{
					this.audio.seekBar.setProgress(position);
					this.audio.setCurrentTime(TimeFormatter.formatTime(position));
				}
				else
				{
					this.audio.seekBar.setProgress(position);
					this.audio.setCurrentTime("0:00");
				}

				if (this.audio.audioService.isPlaying())
					this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
			}
		}
	}
}
