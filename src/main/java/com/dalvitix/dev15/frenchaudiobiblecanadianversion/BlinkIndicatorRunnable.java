/*
 * Blinks the Audio40969 current-time view, using the screen's hasPendingSave flag as the blink
 * phase that each run shows and then inverts.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable
{
	final Audio40969 audio;
	
	BlinkIndicatorRunnable(Audio40969 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		if (audio.currentTimeView != null)
		{
			// toggles the view's visibility on each run
			if (audio.hasPendingSave)
				audio.currentTimeView.setVisibility(View.VISIBLE);
			else
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			// Inverting after the update makes the next run show the opposite state; a null view
			// leaves the flag unchanged.
			audio.hasPendingSave = audio.hasPendingSave == false;
		}
	}
}
