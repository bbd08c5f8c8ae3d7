/*
 * Copies the audio service's playback position into the seek bar and the time text. While the
 * service reports playing, it posts audio.progressRunnable on the seek bar again after 1000 ms.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class Audio40967ProgressUpdater implements Runnable
{
	final Audio40967 audio;

	Audio40967ProgressUpdater(Audio40967 audio)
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
				// A position of -1 still goes to the bar, but the text shows 0:00 instead of a
				// formatted time.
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
					this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
			}
			else
			{
				// With no seek bar it calls the static setPausedImage instead.
				Audio40967.setPausedImage();
			}
		}
	}
}
