/*
 * Runs both track-info tasks synchronously and delivers their results by idling the main looper.
 * AssetInfoTask reads the tags of a bundled asset, and RemoteInfoTask reads a live stream's status
 * from an AudioServer on a local port. Each listener stores its result in a field that the
 * assertions then read.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TrackMetadata track;
    private StreamMetadata stream;

    @Before
    public void setUp() {
        // execute then runs the background work at once on the calling thread. The result is still
        // posted to the main looper, hence the idle after each execute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void remoteInfo(String url) {
        new RemoteInfoTask(new StreamInfoListener4() {
            @Override
            public void onInfoLoaded(StreamMetadata metadata) { stream = metadata; }
        }).execute(url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bundledAssetTagsReachTheListener() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio40966/genese_01.mp3");
        // The tags are registered under the asset's descriptor, offset and length, so the
        // retriever returns them only for that same data source.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Genèse 1");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Lecteur");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "La Bible");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
        new AssetInfoTask(new MetadataListener() {
            @Override
            public void onMetadata(TrackMetadata metadata) { track = metadata; }
        }).execute(afd);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Genèse 1", track.getTitle());
        assertEquals("Lecteur", track.getArtist());
        assertEquals("La Bible", track.getAlbum());
        assertEquals("2012", track.getYear());
    }

    @Test
    public void liveStreamStatusPageGivesListenersBitrateAndStatus() throws Exception {
        // /live streams the first .mp3 in the folder and names the song after the file, here
        // psaumes.
        Files.write(folder.newFile("psaumes.mp3").toPath(), new byte[20000]);
        AudioServer server = new AudioServer(folder.getRoot(), 0);
        server.start();
        String live = "http://localhost:" + server.getPort() + "/live";
        try (InputStream one = new URL(live).openStream(); InputStream two = new URL(live).openStream()) {
            // Reading a byte from each stream proves both requests reached the server, which
            // counts a listener before sending headers, so the status shows two.
            one.read();
            two.read();
            remoteInfo(live);
        } finally {
            server.stop();
        }
        // Status 1 means a live file exists; 32 and 128 are the maximum listeners and bitrate the
        // server always writes.
        assertEquals(2, stream.getCurrentListeners());
        assertEquals(1, stream.getStatus());
        assertEquals(32, stream.getMaxListeners());
        assertEquals(128, stream.getBitrate());
        assertEquals("psaumes", stream.getSongTitle());
    }

    @Test
    public void unreachableServerReportsNoInfo() throws Exception {
        int port;
        // Binds a free local port and closes it at once, leaving a port with no server for
        // remoteInfo.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        remoteInfo("http://localhost:" + port + "/live");
        // assertSame: the listener must get the very instance empty() returns, not an equal copy.
        assertSame(StreamMetadata.empty(), stream);
    }
}
