/*
 * Scrolls the given view to the vertical offset stored in trackInfoScrollY on the Audio40968
 * screen, with horizontal offset 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable
{
	final Audio40968 audio;
	final ScrollView scrollView;
	
	ScrollToEndRunnable(Audio40968 audio, ScrollView scrollView) {
		this.audio      = audio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
