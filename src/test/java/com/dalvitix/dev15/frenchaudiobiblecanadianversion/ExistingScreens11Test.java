package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExistingScreens11Test {

    private static SherlockListActivity playFirst(Class<? extends SherlockListActivity> screen) {
        SherlockListActivity activity = ScreenTestSupport.openFromLauncher(screen);
        ListView list = activity.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ScreenTestSupport.runServices();
        return activity;
    }

    private void listsAndPlays(Class<? extends SherlockListActivity> screen, String firstTitle) {
        SherlockListActivity activity = playFirst(screen);
        assertEquals(2, activity.getListAdapter().getCount());
        assertEquals(firstTitle, ((AudioItem) activity.getListAdapter().getItem(0)).getTitle());
        AudioService service = ScreenTestSupport.service(AudioService.class);
        assertTrue(service.isPlaying());
        assertEquals(firstTitle, service.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void audio40982PlaysATappedTrack() {
        listsAndPlays(Audio40982.class, "Esdras 1");
    }

    @Test
    public void audio40983PlaysATappedTrack() {
        listsAndPlays(Audio40983.class, "Néhémie 1");
    }

    @Test
    public void audio40984PlaysATappedTrack() {
        listsAndPlays(Audio40984.class, "Esther 1");
    }

    @Test
    public void audio40985PlaysATappedTrack() {
        listsAndPlays(Audio40985.class, "Job 1");
    }

    @Test
    public void audio40993PlaysATappedTrack() {
        listsAndPlays(Audio40993.class, "Ézéchiel 1");
    }

    // Unlike Audio40966, whose ticker stops on pause, these screens blink the elapsed time while paused.
    @Test
    public void elapsedTimeBlinksWhilePaused() {
        for (Class<? extends SherlockListActivity> screen : Arrays.asList(Audio40982.class, Audio40984.class, Audio40985.class, Audio40993.class)) {
            SherlockListActivity activity = playFirst(screen);
            activity.findViewById(R.id.pause).performClick();
            ScreenTestSupport.runServices();
            View time = activity.findViewById(R.id.time_current);
            ScreenTestSupport.idle(1000);
            assertEquals(screen.getSimpleName(), View.INVISIBLE, time.getVisibility());
            ScreenTestSupport.idle(1000);
            assertEquals(screen.getSimpleName(), View.VISIBLE, time.getVisibility());
            ScreenTestSupport.close(activity);
        }
    }
}
