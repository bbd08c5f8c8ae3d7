/*
 * Runs the same list-and-play check on five more playlist screens, each with its expected first
 * title. It then checks, through ScreenTestSupport.timeBlinksOnlyWhilePaused, that four of them
 * blink the elapsed time while paused.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExistingScreens11Test {

    @Test
    public void audio40982PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40982.class, "Esdras 1");
    }

    @Test
    public void audio40983PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40983.class, "Néhémie 1");
    }

    @Test
    public void audio40984PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40984.class, "Esther 1");
    }

    @Test
    public void audio40985PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40985.class, "Job 1");
    }

    @Test
    public void audio40993PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40993.class, "Ézéchiel 1");
    }

    // Unlike Audio40966, whose ticker stops on pause, these screens blink the elapsed time while paused.
    @Test
    public void elapsedTimeBlinksWhilePaused() {
        // Audio40983 is not part of the blink check, while the other four screens listed above
        // are.
        for (Class<? extends SherlockListActivity> screen : Arrays.asList(Audio40982.class, Audio40984.class, Audio40985.class, Audio40993.class)) {
            ScreenTestSupport.timeBlinksOnlyWhilePaused(screen);
        }
    }
}
