/*
 * Checks the radio screen against a real local AudioServer that serves the "stubs" folder, so the
 * screen's stream entry and the info dialog's status come from live HTTP responses rather than
 * canned values. Each test starts the server, publishes its URL through the audio.server.url
 * system property, then opens Radio62073 from the launcher through ScreenTestSupport. The tests
 * cover the single live entry with play, pause and stop, the info dialog opened by context group
 * 6, and the other context groups, which must start no service.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.openFromLauncher;
import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.runServices;
import static com.dalvitix.dev15.frenchaudiobiblecanadianversion.ScreenTestSupport.tapFirstTrack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private AudioServer server;
    private Radio62073 screen;

    @Before
    public void setUp() throws Exception {
        // The port is only known after start, so the URL below is built from getPort once the
        // server is running.
        server = new AudioServer(new File("stubs"), 0);
        server.start();
        // Set before the screen opens, because the expected stream URI at /live is built from this
        // same port.
        System.setProperty("audio.server.url", "http://localhost:" + server.getPort() + "/");
        screen = openFromLauncher(Radio62073.class);
        runServices();
    }

    @After
    public void tearDown() {
        // Cleared so a later test never inherits a URL that points at this test's stopped server.
        System.clearProperty("audio.server.url");
        server.stop();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Clicks only send intents to the service, so they must be run before any state is
        // checked.
        runServices();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void playsTheLiveStreamThenPausesAndStops() {
        ListView list = screen.getListView();
        assertEquals(1, list.getAdapter().getCount());
        AudioItem stream = (AudioItem) list.getAdapter().getItem(0);
        assertEquals("http://localhost:" + server.getPort() + "/live", stream.getUri());
        tapFirstTrack(screen);
        AudioService service = screen.audioService;
        assertTrue(service.isPlaying());
        assertTrue(((TextView) screen.findViewById(R.id.track_title)).getText().toString().contains("Radio Bible"));
        assertTrue(shown(R.id.pause) && !shown(R.id.play));
        click(R.id.pause);
        assertTrue(service.isPaused());
        assertTrue(shown(R.id.play) && !shown(R.id.pause));
        click(R.id.stop);
        assertTrue(service.isStopped());
    }

    @Test
    public void trackInfoShowsTheStreamServersStatus() {
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(6);
        // Item id 0 picks the stream at list position 0, just as ScreenTestSupport uses id 1 for
        // the second track.
        screen.onContextItemSelected(item);
        runServices();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        String status = ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(status, status.startsWith(screen.getString(R.string.metadata_status_online)));
        assertTrue(status, status.contains(screen.getString(R.string.metadata_bitrate, 128)));
        assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().endsWith("chapitre_02"));
        assertEquals("En direct", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void liveStreamIsNeitherARingtoneNorADownload() {
        // Drops the intents left over from setup, so the null check below only sees what these
        // five selections start.
        shadowOf(screen.getApplication()).clearStartedServices();
        for (int group : new int[] { 1, 2, 3, 11, 12 }) {
            RoboMenuItem item = new RoboMenuItem(0);
            item.setGroupId(group);
            // Each group must be consumed, returning true, even though it starts nothing.
            assertTrue(screen.onContextItemSelected(item));
        }
        assertNull(shadowOf(screen.getApplication()).getNextStartedService());
    }
}
