/*
 * Restores the Audio40990 activity's scrollPosition on the given ScrollView when run, with the
 * horizontal offset fixed at 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt
        implements Runnable
{
	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.scrollPosition);
	}

	ScrollToPositionRunnableAlt(Audio40990 audioactivity, ScrollView scrollview) {
		activity = audioactivity;
		scrollView = scrollview;
	}

	final Audio40990 activity;
	final ScrollView scrollView;
}
