/*
 * Drives the Radio62073 playlist manager by calling onHandleIntent directly with EXPAND, SAVE and
 * LOAD intents, and checks the broadcasts it sends back through Robolectric's recorded broadcast
 * list. The playlist is held statically on the manager class. Each test therefore starts from the
 * bare shell set in setUp, and a later call sees what an earlier one stored. A CANCEL goes through
 * onStartCommand and turns the next EXPAND or LOAD into an error broadcast.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    private static final String ACTION = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.";
    private static final String EXTRA = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.";
    private static final String FILE = "Radio62073_playlist.json";

    private Radio62073_PlaylistManager manager;

    @Before
    public void setUp() {
        System.setProperty("audio.server.url", "http://localhost:8765/");
        manager = Robolectric.buildIntentService(Radio62073_PlaylistManager.class).create().get();
        // The shell the screen hands over before EXPAND: only the id and the modes.
        Radio62073_PlaylistManager.setPlaylist(new PlaylistBuilder(manager)
                .setId("Radio62073/radio_playlist_351358_214224_62073")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwner(Radio62073_PlaylistManager.class.getPackage().getName() + ".Radio62073").build());
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so clearing this keeps the address from reaching other
        // tests.
        System.clearProperty("audio.server.url");
    }

    /**
     * Builds a LOAD request for the test's file. maxAge is in milliseconds, and a saved file older
     * than that is reported STALE.
     */
    private static Intent load(long maxAge) {
        return new Intent(ACTION + "action.LOAD").putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /** Checks the action and STATUS extra of the n-th last broadcast. */
    private static void assertSent(int fromEnd, String action, String status) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // fromEnd counts back from the newest broadcast: 1 is the last one sent and 2 the one
        // before it. A null status expects no STATUS extra at all.
        Intent intent = sent.get(sent.size() - fromEnd);
        assertEquals(ACTION + "broadcast." + action, intent.getAction());
        assertEquals(status, intent.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void expandSavesAndLoadReadsTheSameItems() {
        manager.onHandleIntent(new Intent(ACTION + "action.EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Radio62073_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio62073_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio62073_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio62073_track_types)
                .putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        // With SAVE_AFTER_EXPANDING the manager sends two broadcasts in this order: expanded, then
        // saved.
        assertSent(2, "PLAYLIST_EXPANDED", null);
        assertSent(1, "PLAYLIST_SAVED", null);
        Playlist expanded = Radio62073_PlaylistManager.getPlaylist();
        String[] titles = manager.getResources().getStringArray(R.array.Radio62073_track_titles);
        assertEquals(titles.length, expanded.size());
        // The relative "live" entry is resolved against the audio server setting.
        assertEquals("http://localhost:8765/live", expanded.getItem(0).getUri());
        assertTrue(expanded.getItem(0).getSource().isLiveStream());

        // Clearing the static playlist makes the LOAD rebuild it from the saved file alone.
        // 86400000 ms is a 24-hour maximum age, so the file just saved counts as fresh.
        Radio62073_PlaylistManager.setPlaylist(null);
        manager.onHandleIntent(load(86400000L));
        assertSent(1, "PLAYLIST_LOADED", null);
        Playlist loaded = Radio62073_PlaylistManager.getPlaylist();
        assertTrue(loaded.isSamePlaylist(expanded));
        assertEquals("Radio62073", loaded.getFolder());
        assertEquals(expanded.size(), loaded.size());
        for (int i = 0; i < loaded.size(); i++) {
            assertTrue(loaded.getItem(i).isSameAs(expanded.getItem(i)));
            assertEquals(expanded.getItem(i).getTitle(), loaded.getItem(i).getTitle());
            assertEquals(expanded.getItem(i).getDescription(), loaded.getItem(i).getDescription());
            assertEquals(expanded.getItem(i).getSource(), loaded.getItem(i).getSource());
        }
    }

    @Test
    public void loadReportsMissingStaleAndCancelled() throws Exception {
        // Nothing has been saved yet in this test, so the first LOAD reports NOT_FOUND.
        manager.onHandleIntent(load(86400000L));
        assertSent(1, "PLAYLIST_NOT_LOADED", "NOT_FOUND");

        manager.onHandleIntent(new Intent(ACTION + "action.SAVE").putExtra(EXTRA + "FILENAME", FILE));
        assertSent(1, "PLAYLIST_SAVED", null);
        // The 10 ms pause makes the saved file older than the 5 ms maximum age of the next LOAD,
        // which must report STALE instead of loading it.
        Thread.sleep(10);
        manager.onHandleIntent(load(5));
        assertSent(1, "PLAYLIST_NOT_LOADED", "STALE");

        // The cancel goes through onStartCommand, and the following LOAD ends in an ERROR
        // broadcast even with a 24-hour age limit.
        manager.onStartCommand(new Intent(ACTION + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(load(86400000L));
        assertSent(1, "ERROR", "CANCELLED_LOADING");
    }

    /** An EXPAND that finds the cancel already made is reported cancelled, once. */
    @Test
    public void expandAfterACancelIsReportedCancelledOnce() {
        manager.onStartCommand(new Intent(ACTION + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(new Intent(ACTION + "action.EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Radio62073_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio62073_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio62073_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio62073_track_types));
        // Exactly one broadcast means no PLAYLIST_EXPANDED was sent before the error.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertSent(1, "ERROR", "CANCELLED_EXPANDING");
    }
}
