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
public class ExistingScreens11Test {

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
}
