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
public class ExistingScreens10Test {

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
    public void audio40978PlaysATappedTrack() {
        listsAndPlays(Audio40978.class, "2 Rois 1");
    }

    @Test
    public void audio40979PlaysATappedTrack() {
        listsAndPlays(Audio40979.class, "1 Chroniques 1");
    }

    @Test
    public void audio40980PlaysATappedTrack() {
        listsAndPlays(Audio40980.class, "2 Chroniques 1");
    }
}
