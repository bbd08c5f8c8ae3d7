/*
 * Restores the Audio40985 scroll view to the saved vertical offset at x 0. The offset is read at
 * run time, so later changes to scrollY take effect.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
	
	final Audio40985 activity;
	
	final ScrollView scrollView;

	ScrollToOffsetRunnable(final Audio40985 activity, final ScrollView sv) {
		this.activity = activity;
		this.scrollView = sv;
	}

	public final void run() {
		scrollView.scrollTo(0, activity.scrollY);
	}
}
