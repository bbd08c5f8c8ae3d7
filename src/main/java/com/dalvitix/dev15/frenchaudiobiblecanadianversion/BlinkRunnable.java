/*
 * Flips timeCurrent between visible and invisible on each run, using audio.inForeground as the
 * toggle. It does nothing while timeCurrent is null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

final class BlinkRunnable implements Runnable
{
	final Audio40967 audio;

	BlinkRunnable(Audio40967 audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		if (this.audio.timeCurrent != null)
		{
			if (this.audio.inForeground)
				this.audio.timeCurrent.setVisibility(View.VISIBLE);
			else
				this.audio.timeCurrent.setVisibility(View.INVISIBLE);

			this.audio.inForeground = !this.audio.inForeground;
		}
	}
}
