package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExistingScreens9Test {

    private void listsAndPlays(Class<? extends SherlockListActivity> screen, String firstTitle) {
        SherlockListActivity activity = ScreenTestSupport.openFromLauncher(screen);
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(firstTitle, ((AudioItem) list.getAdapter().getItem(0)).getTitle());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ScreenTestSupport.runServices();
        AudioService service = ScreenTestSupport.service(AudioService.class);
        assertTrue(service.isPlaying());
        assertEquals(firstTitle, service.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
    }

    private void timeBlinksOnlyWhilePaused(Class<? extends SherlockListActivity> screen) {
        SherlockListActivity activity = ScreenTestSupport.openFromLauncher(screen);
        ListView list = activity.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ScreenTestSupport.runServices();
        View time = activity.findViewById(R.id.time_current);
        ScreenTestSupport.idle(1000);
        assertEquals(View.VISIBLE, time.getVisibility());
        activity.findViewById(R.id.pause).performClick();
        ScreenTestSupport.runServices();
        ScreenTestSupport.idle(1000);
        assertEquals(View.INVISIBLE, time.getVisibility());
        ScreenTestSupport.idle(1000);
        assertEquals(View.VISIBLE, time.getVisibility());
        ScreenTestSupport.close(activity);
    }

    private void keepsItsListWhileTheServicePlaysAnother(Class<? extends SherlockListActivity> screen) {
        SherlockListActivity other = ScreenTestSupport.openFromLauncher(Audio40966.class);
        ListView list = other.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ScreenTestSupport.runServices();
        ScreenTestSupport.close(other);
        SherlockListActivity activity = ScreenTestSupport.openFromLauncher(screen);
        assertEquals("Ruth 1", ((AudioItem) activity.getListView().getAdapter().getItem(0)).getTitle());
        ScreenTestSupport.close(activity);
    }

    /** Audio40966 blinks the time while playing; these three blink it only while paused. */
    @Test
    public void audio40968And40973And40976BlinkTheTimeOnlyWhilePaused() {
        timeBlinksOnlyWhilePaused(Audio40968.class);
        timeBlinksOnlyWhilePaused(Audio40973.class);
        timeBlinksOnlyWhilePaused(Audio40976.class);
    }

    /** The service playing another screen's list: the screen keeps its own (their helpers ask differsFrom). */
    @Test
    public void audio40973KeepsItsListWhileTheServicePlaysAnother() {
        keepsItsListWhileTheServicePlaysAnother(Audio40973.class);
    }

    @Test
    public void audio40967PlaysATappedTrack() {
        listsAndPlays(Audio40967.class, "Exode 1");
    }

    @Test
    public void audio40968PlaysATappedTrack() {
        listsAndPlays(Audio40968.class, "Lévitique 1");
    }

    @Test
    public void audio40970PlaysATappedTrack() {
        listsAndPlays(Audio40970.class, "Deutéronome 1");
    }

    @Test
    public void audio40973PlaysATappedTrack() {
        listsAndPlays(Audio40973.class, "Ruth 1");
    }

    @Test
    public void audio40976PlaysATappedTrack() {
        listsAndPlays(Audio40976.class, "2 Samuel 1");
    }
}
