/*
 * Scrolls the given ScrollView to Audio40973.scrollY, which is read when the runnable runs rather
 * than when it is built; x stays 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToSavedPositionRunnable implements Runnable {
	final ScrollView scrollView;
	final Audio40973 audio;
	ScrollToSavedPositionRunnable(final Audio40973 audio,final ScrollView scrollView) { this.audio = audio; this.scrollView = scrollView; }
	@Override public final void run() { this.scrollView.scrollTo(0, audio.scrollY); }
}
