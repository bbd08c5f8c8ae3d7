/*
 * Checks through ScreenTestSupport.listsAndPlays that three more playlist screens list their
 * tracks and play a tapped one, each with its expected first title.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExistingScreens10Test {

    @Test
    public void audio40978PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40978.class, "2 Rois 1");
    }

    @Test
    public void audio40979PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40979.class, "1 Chroniques 1");
    }

    @Test
    public void audio40980PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40980.class, "2 Chroniques 1");
    }
}
