/*
 * Opens seven Bible-book screens from the launcher and checks that each lists exactly two tracks,
 * named after its book as "book 1" and "book 2", and that tapping the first one plays it. The book
 * name passed to the helper builds every expected title, so a screen passes only if its titles
 * follow that pattern.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.openFromLauncher;
import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.assertPlaying;
import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.tapFirstTrack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissingScreensBTest {

    private static void showsAndPlaysItsPlaylist(Class<? extends ListActivity> screenClass, String book) {
        ListActivity screen = openFromLauncher(screenClass);
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Reads the second title from the adapter's data item rather than from a row view.
        assertEquals(book + " 2", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

        tapFirstTrack(screen);
        assertPlaying(screen, book + " 1");
        // Uses contains rather than equality, so the title view may show more text as long as it
        // includes the track title.
        assertTrue(((TextView) screen.findViewById(R.id.track_title)).getText().toString().contains(book + " 1"));
    }

    @Test
    public void audio40987() {
        showsAndPlaysItsPlaylist(Audio40987.class, "Proverbes");
    }

    @Test
    public void audio40988() {
        showsAndPlaysItsPlaylist(Audio40988.class, "Ecclésiaste");
    }

    @Test
    public void audio40989() {
        showsAndPlaysItsPlaylist(Audio40989.class, "Cantique des cantiques");
    }

    @Test
    public void audio40990() {
        showsAndPlaysItsPlaylist(Audio40990.class, "Ésaïe");
    }

    @Test
    public void audio40991() {
        showsAndPlaysItsPlaylist(Audio40991.class, "Jérémie");
    }

    @Test
    public void audio40992() {
        showsAndPlaysItsPlaylist(Audio40992.class, "Lamentations");
    }

    @Test
    public void audio40994() {
        showsAndPlaysItsPlaylist(Audio40994.class, "Daniel");
    }
}
