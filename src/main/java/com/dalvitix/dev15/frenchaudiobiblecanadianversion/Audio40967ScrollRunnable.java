/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset that audio.trackInfoScrollY holds
 * at the moment this runs.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class Audio40967ScrollRunnable implements Runnable
{
	final Audio40967 audio;
	final ScrollView scrollView;

	Audio40967ScrollRunnable(Audio40967 audio, ScrollView scrollView)
	{
		this.audio = audio;
		this.scrollView = scrollView;
	}

	public final void run()
	{
		this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
