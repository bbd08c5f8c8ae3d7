/*
 * Each run toggles the current-time view between visible and invisible, using pendingUpdate as the
 * phase; nothing happens while the view is null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
	final Audio40973 audio;
	BlinkRunnable4(final Audio40973 audio) { this.audio = audio; }
	@Override public final void run() {
		if (audio.timeCurrent != null) {
			if (audio.pendingUpdate) {
				audio.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrent.setVisibility(View.INVISIBLE);
			}
			audio.pendingUpdate =! audio.pendingUpdate;
		}
	}
}
