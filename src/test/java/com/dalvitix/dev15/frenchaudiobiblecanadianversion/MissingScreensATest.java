/*
 * Opens six audio screens from the launcher and checks, through one shared helper, that each list
 * matches its own titles resource and that tapping its first row plays that track.
 * ScreenTestSupport opens the screen, taps the row and checks playback. The local helper adds the
 * row-count and first-row-title checks before it hands over.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio40969, 40971, 40972, 40975, 40977 and 40986, each opened from the launcher: the list shows
 * the screen's own playlist, and tapping its first track makes the service play it while the
 * screen shows the pause button.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensATest {

    @Test
    public void audio40969PlaysATappedTrack() {
        tapFirstTrack(ScreenTestSupport.openFromLauncher(Audio40969.class), R.array.Audio40969_track_titles);
    }

    @Test
    public void audio40971PlaysATappedTrack() {
        tapFirstTrack(ScreenTestSupport.openFromLauncher(Audio40971.class), R.array.Audio40971_track_titles);
    }

    @Test
    public void audio40972PlaysATappedTrack() {
        tapFirstTrack(ScreenTestSupport.openFromLauncher(Audio40972.class), R.array.Audio40972_track_titles);
    }

    @Test
    public void audio40975PlaysATappedTrack() {
        tapFirstTrack(ScreenTestSupport.openFromLauncher(Audio40975.class), R.array.Audio40975_track_titles);
    }

    @Test
    public void audio40977PlaysATappedTrack() {
        tapFirstTrack(ScreenTestSupport.openFromLauncher(Audio40977.class), R.array.Audio40977_track_titles);
    }

    @Test
    public void audio40986PlaysATappedTrack() {
        tapFirstTrack(ScreenTestSupport.openFromLauncher(Audio40986.class), R.array.Audio40986_track_titles);
    }

    /**
     * Compares the list with the screen's titles array. The row count must equal the array length,
     * and row 0 must show the first title; that row is inflated fresh because no view is passed
     * for reuse. Only then is the row tapped, and the service must be playing a track with that
     * same title.
     */
    private static void tapFirstTrack(ListActivity screen, int titlesId) {
        String[] titles = screen.getResources().getStringArray(titlesId);
        ListView list = screen.getListView();
        assertEquals(titles.length, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(titles[0], ((TextView) row.findViewById(R.id.row_title)).getText().toString());

        ScreenTestSupport.tapFirstTrack(screen);
        ScreenTestSupport.assertPlaying(screen, titles[0]);
    }
}
