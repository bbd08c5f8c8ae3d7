/*
 * Toggles the Audio40976 current-time view between visible and invisible on each run, so posting
 * it repeatedly makes the view blink.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
	final Audio40976 player;

	BlinkRunnableAlt(final Audio40976 player) { this.player = player; }

	@Override
	public final void run() {
		if (player.currentTimeView != null) {
			if (player.blinkVisible == true) {
				player.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				player.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag flips after it is applied, so the next run shows the opposite state; a null
			// view leaves the flag unchanged.
			player.blinkVisible = !player.blinkVisible;
		}
	}
}
