/*
 * Toggles the blink view on each run. It applies the current flag, then flips it, so repeated runs
 * alternate between visible and invisible. With no view, nothing changes.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

final class BlinkVisibilityRunnable2 implements Runnable {
	
	final Audio40986 activity;
	
	BlinkVisibilityRunnable2(final Audio40986 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.blinkView != null) {
			if (activity.blinkVisible) {
				activity.blinkView.setVisibility(View.VISIBLE);
			} else {
				activity.blinkView.setVisibility(View.INVISIBLE);
			}
			
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
