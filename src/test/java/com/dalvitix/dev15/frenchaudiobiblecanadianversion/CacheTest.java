/*
 * Tests the audio cache against a local AudioServer that serves a temporary folder. It covers
 * downloading through AudioCacheService, saving its index on destroy, reloading it in a new
 * service and deleting the file. It also covers the error path for an HTML answer and for a file
 * the server lacks. runStartedService takes the next started service intent, calls onHandleIntent
 * on the matching intent service class and idles the main looper to deliver broadcasts. Every step
 * that starts a service must therefore be followed by it. AsyncTasks run inline because their
 * executor is replaced with Runnable::run.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    private static final String P = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Each byte is set to i cast to byte, so the content repeats every 256 bytes and a
     * byte-for-byte compare spots a short or reordered copy.
     */
    private final byte[] audio = new byte[200000];
    private AudioServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < audio.length; i++) audio[i] = (byte) i;
        Files.write(folder.newFile("track.mp3").toPath(), audio);
        // The HTML page is served so a download of it can be checked for rejection.
        Files.write(folder.newFile("page.html").toPath(), "<html></html>".getBytes());
        server = new AudioServer(folder.getRoot(), 0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs on the calling thread, so its results exist once the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String url(String name) {
        return "http://localhost:" + server.getPort() + "/" + name;
    }

    /** Runs the intent service the app started last, then delivers the broadcasts it sent. */
    private void runStartedService() {
        // FileDownloader and AudioCacheLoader are matched by name, and any other component is run
        // as AudioCacheSaver.
        Intent i = shadowOf(app).getNextStartedService();
        String name = i.getComponent().getClassName();
        if (name.equals(FileDownloader.class.getName())) Robolectric.buildIntentService(FileDownloader.class, i).create().get().onHandleIntent(i);
        else if (name.equals(AudioCacheLoader.class.getName())) Robolectric.buildIntentService(AudioCacheLoader.class, i).create().get().onHandleIntent(i);
        else Robolectric.buildIntentService(AudioCacheSaver.class, i).create().get().onHandleIntent(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ServiceController<AudioCacheService> startCache() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        // Switching to test_cache.dat starts a service, which is run at once so it completes
        // before any command is sent.
        controller.get().switchCache("test_cache.dat");
        runStartedService();
        return controller;
    }

    private void send(ServiceController<AudioCacheService> controller, String action, String uri) {
        // The action is P + "AudioCache.action." plus the name, e.g. DOWNLOAD or DELETE, and the
        // URI goes in the FROM_URI extra.
        controller.withIntent(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", uri)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent broadcast(String action) {
        Intent found = null;
        // Returns the last matching broadcast, or null if none was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
        return found;
    }

    @Test
    public void downloadedTrackIsCachedSavedReloadedAndDeleted() throws Exception {
        ServiceController<AudioCacheService> controller = startCache();
        String uri = url("track.mp3");
        // The DOWNLOAD command starts a service that does the transfer, and it is run here before
        // the file is read.
        send(controller, "DOWNLOAD", uri);
        runStartedService();

        File file = new File(controller.get().getPath(uri));
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
        assertEquals(uri, broadcast(P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.FROM_URI"));
        assertEquals("DOWNLOADED", broadcast(P + "AudioCache.broadcast.STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));

        // Destroying the service starts a further service, which is run before the second
        // startCache. The reloaded service must then report DOWNLOADED and the same path for the
        // URI.
        controller.destroy();
        runStartedService();
        ServiceController<AudioCacheService> reloaded = startCache();
        assertEquals(CacheState.DOWNLOADED, reloaded.get().getStatus(uri));
        assertEquals(file.getPath(), reloaded.get().getPath(uri));

        // DELETE needs no service run: once the looper idles, the file, the downloaded state and
        // the DELETED broadcast must all be there.
        send(reloaded, "DELETE", uri);
        assertFalse(file.exists());
        assertFalse(reloaded.get().isDownloaded(uri));
        assertEquals(uri, broadcast(P + "AudioCache.broadcast.DELETED").getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void htmlAnswerOrMissingFileEndsInErrorAndNoCachedFile() {
        ServiceController<AudioCacheService> controller = startCache();
        // Broadcasts are cleared for each name, so an ERROR from the first download cannot satisfy
        // the check for the second.
        for (String name : new String[] {"page.html", "missing.mp3"}) {
            shadowOf(app).clearBroadcastIntents();
            String uri = url(name);
            send(controller, "DOWNLOAD", uri);
            runStartedService();
            assertTrue(name, broadcast(P + "AudioCache.broadcast.ERROR") != null);
            assertEquals(CacheState.ERROR, controller.get().getStatus(uri));
            assertFalse(name, new File(controller.get().getPath(uri)).exists());
        }
    }
}
