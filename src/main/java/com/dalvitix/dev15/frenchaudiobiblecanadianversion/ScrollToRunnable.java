/*
 * Restores the given view's vertical scroll to the owner's saved trackInfoScrollY, with x fixed at
 * 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable
{

	final Audio40983 audio;
    final ScrollView view;

    ScrollToRunnable(Audio40983 audio, ScrollView scrollView)
    {
        this.audio = audio;
        view = scrollView;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
