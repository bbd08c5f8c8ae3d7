/*
 * Scrolls the given ScrollView to Audio40971.scrollPosition with the horizontal offset fixed at 0;
 * the position is read when run is called, not when the runnable is built.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40971

final class ScrollToPositionRunnable
    implements Runnable
{

    final Audio40971 audio;
    final ScrollView scrollView;

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.scrollPosition);
    }

    ScrollToPositionRunnable(Audio40971 audio1, ScrollView scrollview)
    {
        audio = audio1;
        scrollView = scrollview;
    }
}
