/*
 * Robolectric tests that drive several Audio screens through ScreenTestSupport. They open screens
 * from the launcher, tap rows and menu items, and let services run. The checks cover toasts, list
 * rows, when the time blinks, and the fields of the track-info dialog. A shared helper checks that
 * a screen keeps its own list while the service plays a list started on another screen.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExistingScreens9Test {

    /**
     * Plays Audio40966's first track and closes that screen, so the service is left with
     * Audio40966's list. The screen under test is then opened, and its first row must still be its
     * own track, "Ruth 1".
     */
    private void keepsItsListWhileTheServicePlaysAnother(Class<? extends SherlockListActivity> screen) {
        SherlockListActivity other = ScreenTestSupport.openFromLauncher(Audio40966.class);
        ScreenTestSupport.tapFirstTrack(other);
        ScreenTestSupport.close(other);
        SherlockListActivity activity = ScreenTestSupport.openFromLauncher(screen);
        assertEquals("Ruth 1", ((AudioItem) activity.getListView().getAdapter().getItem(0)).getTitle());
        ScreenTestSupport.close(activity);
    }

    /** Audio40966 blinks the time while playing; these three blink it only while paused. */
    @Test
    public void audio40968And40973And40976BlinkTheTimeOnlyWhilePaused() {
        ScreenTestSupport.timeBlinksOnlyWhilePaused(Audio40968.class);
        ScreenTestSupport.timeBlinksOnlyWhilePaused(Audio40973.class);
        ScreenTestSupport.timeBlinksOnlyWhilePaused(Audio40976.class);
    }

    /** The service playing another screen's list: the screen keeps its own (their helpers ask isOtherCopyOf). */
    @Test
    public void audio40973KeepsItsListWhileTheServicePlaysAnother() {
        keepsItsListWhileTheServicePlaysAnother(Audio40973.class);
    }

    @Test
    public void audio40967PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40967.class, "Exode 1");
    }

    @Test
    public void audio40968PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40968.class, "Lévitique 1");
    }

    @Test
    public void audio40970PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40970.class, "Deutéronome 1");
    }

    /** Go to current track: a toast while nothing plays, the playing track's row once one plays. */
    @Test
    public void audio40970GoesToTheCurrentTrack() {
        Audio40970 screen = ScreenTestSupport.openFromLauncher(Audio40970.class);
        // Nothing has played yet, so the menu item can only show the no_current_track toast.
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        // The reset makes sure that the assertNull below sees only a toast raised by the second
        // menu click.
        ShadowToast.reset();
        ListView list = screen.getListView();
        // Taps row 1, at position 1 with id 1, using the adapter's view for that row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Lets the service work queued by the tap run before the menu item is used again.
        ScreenTestSupport.runServices();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertNull(ShadowToast.getLatestToast());
        // With a track playing, the menu item selects that track's row instead of showing a toast.
        assertEquals(1, list.getSelectedItemPosition());
    }

    /** Tags give the year field its year; the description field shows the track's description. */
    @Test
    public void trackInfoShowsTheYearAndTheDescription() {
        // Runs the same check on four screens.
        ScreenTestSupport.trackInfoShowsTheYearAndTheDescription(Audio40970.class);
        ScreenTestSupport.trackInfoShowsTheYearAndTheDescription(Audio40973.class);
        ScreenTestSupport.trackInfoShowsTheYearAndTheDescription(Audio40976.class);
        ScreenTestSupport.trackInfoShowsTheYearAndTheDescription(Audio40982.class);
    }

    @Test
    public void audio40973PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40973.class, "Ruth 1");
    }

    @Test
    public void audio40976PlaysATappedTrack() {
        ScreenTestSupport.listsAndPlays(Audio40976.class, "2 Samuel 1");
    }
}
