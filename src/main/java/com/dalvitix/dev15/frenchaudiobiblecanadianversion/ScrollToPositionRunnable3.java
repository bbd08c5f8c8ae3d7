package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

/**
 * Reads scrollPosition when it runs, not when it is built, so the latest value of that field is
 * what gets applied.
 */
final class ScrollToPositionRunnable3 implements Runnable {
	final ScrollView scrollView;
	final Audio40975 player;

	ScrollToPositionRunnable3(final Audio40975 player, final ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() { scrollView.scrollTo(0, player.scrollPosition); }
}
