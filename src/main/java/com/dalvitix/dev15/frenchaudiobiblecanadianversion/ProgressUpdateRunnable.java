/*
 * Copies the service position into the Audio40969 seek bar and time label, and reposts itself each
 * second while playing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdateRunnable implements Runnable
{
	final Audio40969 audio;
	
	ProgressUpdateRunnable(Audio40969 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				int pos = audio.audioService.getPosition();
				// A position of -1 still reaches the seek bar, but the label shows "0:00".
				if (pos != -1)
				{
					audio.seekBar.setProgress(pos);
					Audio40969.setCurrentTime(audio, Audio40969.formatTime(pos));
				} else {
					audio.seekBar.setProgress(pos);
					Audio40969.setCurrentTime(audio, "0:00");
				}
				// Once isPlaying is false, the loop ends until progressUpdater is posted again.
				if (audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
			} else {
				Audio40969.refreshPlaybackUi();
			}
		}
	}
}
