/*
 * Runnable that scrolls a given scroll view vertically to the activity's saved scroll position.
 * The position is read when run executes, not when the runnable is built, so any later change to
 * it is used.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class Audio40977ScrollRestorer implements Runnable
{
    final Audio40977 activity;
    final ScrollView scrollView;

    Audio40977ScrollRestorer(Audio40977 paramAudio40977, ScrollView paramScrollView)
    {
        this.activity = paramAudio40977;
        this.scrollView = paramScrollView;
    }

    @Override
    public final void run()
    {
        ScrollView localScrollView = this.scrollView;
        int i = this.activity.scrollPosition;
        localScrollView.scrollTo(0, i);
    }
}
