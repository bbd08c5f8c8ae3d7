/*
 * When run, scrolls the given ScrollView to Audio40972.scrollY, keeping the horizontal offset at
 * 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	final ScrollView scrollView;
	final Audio40972 audio;
	ScrollToPositionRunnable2(final Audio40972 audio,final ScrollView scrollView) { this.audio = audio; this.scrollView = scrollView; }
	@Override public final void run() { this.scrollView.scrollTo(0, audio.scrollY); }
}
