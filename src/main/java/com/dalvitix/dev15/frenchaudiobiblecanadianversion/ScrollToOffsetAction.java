/*
 * Scrolls the view back to the activity's saved vertical offset, at x 0. scrollY is read when the
 * action runs, not when it is created, so the latest value is used.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToOffsetAction implements Runnable {
	
	final Audio40986 activity;

	final ScrollView scrollView;
	
	ScrollToOffsetAction(final Audio40986 activity, final ScrollView sv) {
		this.activity = activity;
		this.scrollView = sv;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.scrollY);
	}
}
