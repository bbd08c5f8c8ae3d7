/*
 * Toggles currentTimeView between visible and invisible on each run, flipping audio.hasPendingSave
 * as the toggle. It does nothing while currentTimeView is null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

final class LegacyBlinkRunnable implements Runnable
{
	final Audio40968 audio;

	LegacyBlinkRunnable(Audio40968 audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		if (this.audio.currentTimeView != null)
		{
			if (this.audio.hasPendingSave)
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			else
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);

			this.audio.hasPendingSave = !this.audio.hasPendingSave;
		}
	}
}
