/*
 * Drives the Audio40966 playlist screen under Robolectric. It covers opening from the launcher,
 * playing a tapped track, the transport buttons and seek bar, and shuffle and repeat settings that
 * survive reopening. It also covers track info, downloading and deleting a remote track, sharing,
 * the about dialog and two refusals. The click, menu and contextItem helpers run started services
 * afterwards through ScreenTestSupport.runServices, so assertions see the service's reaction.
 * Context-menu actions are reached by group id and list position, not by a real long press.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.close;
import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.idle;
import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.openFromLauncher;
import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.runServices;
import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.service;
import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.tapFirstTrack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Audio40966Test {

    private static String text(Audio40966 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Services started by the click are run before returning, so the next assertion sees their
     * effect.
     */
    private static void click(Audio40966 screen, int id) {
        screen.findViewById(id).performClick();
        runServices();
    }

    private static void menu(Audio40966 screen, int id) {
        shadowOf(screen).clickMenuItem(id);
        runServices();
    }

    /**
     * The item id is the list position and the group id selects the action; the item is handed
     * straight to onContextItemSelected. For example, group 6 at position 1 opens track info for
     * the second track.
     */
    private static void contextItem(Audio40966 screen, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        runServices();
    }

    private static Audio40966 playing() {
        Audio40966 screen = openFromLauncher(Audio40966.class);
        tapFirstTrack(screen);
        return screen;
    }

    @Test
    public void opensFromTheLauncherWithItsPlaylist() {
        Audio40966 screen = openFromLauncher(Audio40966.class);
        ListView list = screen.getListView();
        // The launcher playlist holds two tracks, and position 1, the second, is "Genèse 2".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Genèse 2", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void tappedTrackPlaysWithTitleAndRunningTime() {
        Audio40966 screen = playing();
        assertTrue(screen.audioService.isPlaying());
        assertTrue(text(screen, R.id.track_title).contains("Genèse 1"));
        // Times read minutes:seconds, so the total shows "1:00". After 3500 ms of idling the
        // elapsed time shows "0:03", with the partial second dropped.
        assertEquals("1:00", text(screen, R.id.time_total));
        idle(3500);
        assertEquals("0:03", text(screen, R.id.time_current));
    }

    @Test
    public void pausePlayNextPreviousSeekAndStop() {
        Audio40966 screen = playing();
        AudioService service = screen.audioService;
        click(screen, R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(screen, R.id.play);
        assertTrue(service.isPlaying());
        click(screen, R.id.next);
        assertEquals("Genèse 2", service.getCurrentItem().getTitle());
        click(screen, R.id.prev);
        assertEquals("Genèse 1", service.getCurrentItem().getTitle());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The seek listener is called directly with fromUser true at 30000 ms, as a user drag
        // would call it. idle(0) then runs the pending work so the position and the "0:30" text
        // can be checked.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        idle(0);
        assertEquals(30000, service.getPosition());
        assertEquals("0:30", text(screen, R.id.time_current));
        menu(screen, R.id.stop);
        assertTrue(service.isStopped());
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAreKeptWhenTheScreenOpensAgain() {
        Audio40966 screen = openFromLauncher(Audio40966.class);
        menu(screen, R.id.shuffle_mode_on);
        menu(screen, R.id.repeat_mode_all);
        // Closing and reopening makes the asserts check the saved shuffle and repeat settings and
        // the indicator drawables, not values still held by the first screen.
        close(screen);
        screen = openFromLauncher(Audio40966.class);
        assertEquals(PlayOrder.SHUFFLE, screen.playlist.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(((ImageView) screen.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void trackInfoShowsTheTags() {
        Audio40966 screen = openFromLauncher(Audio40966.class);
        // Only artist and year are added for the second track's file. That is why the album view
        // must be GONE while the other two views show the added values.
        DataSource source = DataSource.toDataSource(screen.playlist.getItem(1).getFileName());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Louis Segond");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1910");
        contextItem(screen, 6, 1);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Genèse 2", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Louis Segond", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("1910", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
    }

    @Test
    public void remoteTrackIsDownloadedAndDeletedAgain() throws Exception {
        // Port 0 lets the server pick a free port, and the system property points the screen at
        // it. The finally block clears the property and stops the server even when an assert
        // fails.
        AudioServer server = new AudioServer(new File("stubs"), 0);
        server.start();
        System.setProperty("audio.server.url", "http://localhost:" + server.getPort() + "/");
        try {
            Audio40966 screen = openFromLauncher(Audio40966.class);
            String uri = screen.playlist.getItem(1).getFileName();
            // Group 12 downloads the selected track into the cache and group 19 deletes it. The
            // file checked is the path AudioCacheService gives for the same URI.
            contextItem(screen, 12, 1);
            File file = new File(service(AudioCacheService.class).getPath(uri));
            assertTrue(file.exists());
            contextItem(screen, 19, 1);
            assertFalse(file.exists());
        } finally {
            System.clearProperty("audio.server.url");
            server.stop();
        }
    }

    @Test
    public void sharesATrack() {
        Audio40966 screen = openFromLauncher(Audio40966.class);
        // Group 4 shares the item at position 0, and the send intent's text must contain its
        // title.
        contextItem(screen, 4, 0);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Genèse 1"));
    }

    @Test
    public void aboutDialogFromTheMenu() {
        Audio40966 screen = openFromLauncher(Audio40966.class);
        menu(screen, R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(R.id.app_version)).getText().toString().contains("1.0"));
    }

    @Test
    public void refusesToDownloadALiveStream() {
        Audio40966 screen = openFromLauncher(Audio40966.class);
        // The playlist is replaced by the radio playlist so that position 0 is a live stream. The
        // download group 12 is then sent directly, without runServices.
        screen.playlist = new PlaylistBuilder(screen).setId("Radio62073/radio_playlist_351358_214224_62073").setResources(screen, R.array.Radio62073_track_files,
                R.array.Radio62073_track_titles, R.array.Radio62073_track_descriptions, R.array.Radio62073_track_types).build();
        // Started services are cleared first, so the null assert proves the download request
        // started nothing.
        shadowOf(screen.getApplication()).clearStartedServices();
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(12);
        screen.onContextItemSelected(item);
        assertNull(shadowOf(screen.getApplication()).getNextStartedService());
    }

    @Test
    public void refusesToShareAnItemItCannotGet() {
        Audio40966 screen = openFromLauncher(Audio40966.class);
        // Position 5 lies past the two-track playlist, so sharing must show the could-not-get-item
        // toast and start no activity.
        contextItem(screen, 4, 5);
        assertEquals(screen.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
