/*
 * Scrolls the given view to the vertical offset stored in trackInfoScrollY on the Audio40969
 * screen, with horizontal offset 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToEndServiceRunnable implements Runnable
{
	final Audio40969 audio;
	final ScrollView scrollView;
	
	ScrollToEndServiceRunnable(Audio40969 audio, ScrollView paramScrollView) {
		this.audio      = audio;
		this.scrollView = paramScrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
