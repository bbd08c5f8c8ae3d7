/*
 * Exercises AudioService and SoundboardService directly through onStartCommand, with the shadow
 * MediaPlayer reporting 10000 ms for every source. Each test gives the service a playlist and
 * sends play, pause, next or previous intents carrying a track index. It then idles the main
 * looper so prepare and completion callbacks run, and reads the broadcasts sent. The sent helper
 * filters broadcasts by action, turns one extra into text and clears the list, so each call sees
 * only broadcasts since the previous call.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Intent actions and extras are this prefix plus a suffix, e.g. PKG +
     * "broadcast.STATE_CHANGED" or PKG + "extra.TRACK_INDEX".
     */
    private static final String PKG = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.";
    private static final int TRACK_MS = 10000;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void tracksPrepare() {
        // Every data source gets duration 10000 ms and preparation delay 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
    }

    private Playlist screenPlaylist() {
        return new PlaylistBuilder(app).setId("Audio40966/playlist_351358_214224_40966")
                .setTracks(app, R.array.Audio40966_track_files, R.array.Audio40966_track_titles,
                        R.array.Audio40966_track_descriptions, R.array.Audio40966_track_types)
                .build();
    }

    private static <T extends AudioService> T start(T service, String action, int index) {
        // Flags are 0 and startId is 1. The looper is idled afterwards so posted prepare and state
        // work finishes before the caller asserts.
        service.onStartCommand(new Intent(action).putExtra(PKG + "extra.TRACK_INDEX", index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private List<String> sent(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only the exact prefixed action counts, and each match must carry the default
            // category. Extras are turned into text with String.valueOf, so an int index 1 becomes
            // "1".
            if ((PKG + "broadcast." + action).equals(intent.getAction())) {
                assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
                values.add(String.valueOf(intent.getExtras().get(PKG + "extra." + extra)));
            }
        }
        // Clearing means the next call reports only newer broadcasts. For example, after draining
        // at the 3000 ms mark, a pause yields just ["Paused"].
        shadowOf(app).clearBroadcastIntents();
        return values;
    }

    @Test
    public void playsTheFirstItemOfAHandedPlaylist() {
        AudioService service = Robolectric.setupService(AudioService.class);
        Playlist playlist = screenPlaylist();
        service.setPlaylist(playlist);
        start(service, service.getPlayAction(), 0);

        // A fresh play reports Preparing then Playing. The service must also have posted a
        // foreground notification.
        assertEquals(List.of("Preparing", "Playing"), sent("STATE_CHANGED", "STATE"));
        assertEquals(playlist.getItem(0), service.getCurrentItem());
        assertTrue(shadowOf(service.player).isReallyPlaying());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void pausePlayNextAndPreviousMoveAndReport() {
        AudioService service = Robolectric.setupService(AudioService.class);
        Playlist playlist = screenPlaylist();
        service.setPlaylist(playlist);
        start(service, service.getPlayAction(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        sent("STATE_CHANGED", "STATE");

        start(service, service.getPauseAction(), 0);
        assertEquals(List.of("Paused"), sent("STATE_CHANGED", "STATE"));
        start(service, service.getPlayAction(), 0);
        assertEquals(List.of("Playing"), sent("STATE_CHANGED", "STATE"));
        // Pausing and playing again keeps the position: 3000 ms of idling, then pause and play,
        // still reads 3000.
        assertEquals(3000, service.getPosition());

        start(service, service.getNextAction(), 0);
        assertEquals(playlist.getItem(1), service.getCurrentItem());
        assertEquals(List.of("1"), sent("TRACK_CHANGED", "TRACK_INDEX"));
        // The second item of this playlist must report itself as streaming.
        assertTrue(service.isStreaming());
        start(service, service.getPrevAction(), 0);
        assertEquals(playlist.getItem(0), service.getCurrentItem());
        // Going back to item 0 prepares again, so both Preparing and Playing are reported once
        // more.
        assertEquals(List.of("Preparing", "Playing"), sent("STATE_CHANGED", "STATE"));
    }

    @Test
    public void shuffleWithRepeatAllWrapsAndRepeatOffStopsAtTheEnd() {
        AudioService service = Robolectric.setupService(AudioService.class);
        String[] three = {"a", "b", "c"};
        Playlist playlist = new PlaylistBuilder("Test/list", "Test")
                .addTracks(new String[] {"a.mp3", "b.mp3", "c.mp3"}, three, three, new String[] {"file", "file", "file"})
                .build();
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        playlist.shuffle();
        service.setPlaylist(playlist);
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        start(service, service.getPlayAction(), 1);

        Set<AudioItem> played = new HashSet<>();
        AudioItem first = service.getCurrentItem();
        // Idling one track length (10000 ms) three times lets each of the three shuffled tracks
        // finish once. The set must then hold three items, and repeat-all must have wrapped back
        // to the first.
        for (int i = 0; i < 3; i++) {
            played.add(service.getCurrentItem());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
        }
        assertEquals(3, played.size());
        assertEquals(first, service.getCurrentItem());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.OFF);
        playlist.setPlayOrder(PlayOrder.SEQUENTIAL);
        // With repeat off and sequential order, index 2 is the last of three tracks. When it
        // finishes after 10000 ms, playback must stop instead of wrapping.
        start(service, service.getPlayAction(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void soundboardPlayWhilePlayingStartsTheSoundAgain() {
        SoundboardService service = Robolectric.setupService(SoundboardService.class);
        service.setPlaylist(screenPlaylist());
        start(service, service.getPlayAction(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(4000, service.getPosition());

        // On the soundboard, play while already playing restarts from 0, whereas the position was
        // 4000 ms just before.
        start(service, service.getPlayAction(), 0);
        assertEquals(0, service.getPosition());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aFailedPrepareIsReportedAsAnError() {
        // Preparation delay -1 replaces the default 0 for this test only.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, -1));
        AudioService service = Robolectric.setupService(AudioService.class);
        Playlist playlist = screenPlaylist();
        service.setPlaylist(playlist);
        start(service, service.getPlayAction(), 1);
        // The error listener is fired by hand. The service must broadcast the unable-to-play text
        // with the second item's title and end Stopped.
        shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        assertEquals(List.of(app.getString(R.string.audio_error_unable_to_play, playlist.getItem(1).getTitle())),
                sent("ERROR", "ERROR_MESSAGE"));
        assertEquals(PlaybackState.Stopped, service.getState());
    }
}
