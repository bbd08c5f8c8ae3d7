package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Shared by the screen tests: opens a screen from the launcher as Android does, with the host's
 * stand-ins set up (bindService of AudioService connects to one real AudioService of the test,
 * every media source prepares as a 60 s track, AsyncTasks run when executed and report on the
 * main looper), and hands the intents given to startService to their services.
 */
final class ScreenTestSupport {

    static final String PKG = "com.dalvitix.dev15.frenchaudiobiblecanadianversion";

    private static final Map<Application, Map<Class<?>, Service>> SERVICES = new WeakHashMap<>();
    private static final Map<Activity, ActivityController<?>> SCREENS = new WeakHashMap<>();

    private ScreenTestSupport() {
    }

    /**
     * Starts the launcher activity of the manifest, clicks the entry of the given screen, then
     * builds and sets up the activity it started.
     */
    static <T extends Activity> T openFromLauncher(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Service audioService = service(AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, audioService.getClass()),
                audioService.onBind(new Intent(app, audioService.getClass())));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity", launch);
        Activity launcher = open(classFor(launch.getComponent().getClassName(), Activity.class), launch);
        int position = Arrays.asList(app.getResources().getStringArray(R.array.screen_classes)).indexOf(screen.getSimpleName());
        ListView list = launcher.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        close(launcher);
        return open(screen, started);
    }

    /** Taps the first track of a screen's list and runs the services it starts. */
    static void tapFirstTrack(ListActivity screen) {
        ListView list = screen.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        runServices();
    }

    /** The service plays the track with this title, and the screen shows pause instead of play. */
    static void assertPlaying(Activity screen, String title) {
        AudioService service = service(AudioService.class);
        assertTrue(service.isPlaying());
        assertEquals(title, service.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    }

    /**
     * Opens a screen from the launcher: its list holds two tracks, the first with this title, and
     * tapping that one plays it.
     */
    static void listsAndPlays(Class<? extends ListActivity> screen, String firstTitle) {
        ListActivity activity = openFromLauncher(screen);
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(firstTitle, ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        tapFirstTrack(activity);
        assertPlaying(activity, firstTitle);
    }

    /**
     * Opens a screen from the launcher and plays its first track: the elapsed time stays shown
     * while it plays, and blinks once a second once it is paused.
     */
    static void timeBlinksOnlyWhilePaused(Class<? extends ListActivity> screen) {
        ListActivity activity = openFromLauncher(screen);
        tapFirstTrack(activity);
        View time = activity.findViewById(R.id.time_current);
        idle(1000);
        assertEquals(screen.getSimpleName(), View.VISIBLE, time.getVisibility());
        activity.findViewById(R.id.pause).performClick();
        runServices();
        idle(1000);
        assertEquals(screen.getSimpleName(), View.INVISIBLE, time.getVisibility());
        idle(1000);
        assertEquals(screen.getSimpleName(), View.VISIBLE, time.getVisibility());
        close(activity);
    }

    /**
     * Opens a screen and the track info of its second (remote) track, whose tags give a year and
     * a genre: the dialog shows the year and the track's description.
     */
    static void trackInfoShowsTheYearAndTheDescription(Class<? extends ListActivity> screen) {
        ListActivity activity = openFromLauncher(screen);
        AudioItem track = (AudioItem) activity.getListView().getAdapter().getItem(1);
        DataSource source = DataSource.toDataSource(track.getUri());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1910");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Lecture");
        RoboMenuItem item = new RoboMenuItem(1);
        item.setGroupId(6);
        activity.onContextItemSelected(item);
        runServices();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(screen.getSimpleName(), "1910", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
        assertEquals(screen.getSimpleName(), track.getDescription(),
                ((TextView) info.findViewById(R.id.description_text)).getText().toString());
        close(activity);
    }

    /** Pauses, stops and destroys a screen opened here, as leaving it does. */
    static void close(Activity screen) {
        SCREENS.remove(screen).pause().stop().destroy();
        idle(0);
    }

    /**
     * Hands every intent given to startService to its service, then runs the main looper, until
     * no service intent is left. An IntentService gets a fresh instance per intent, any other
     * service the one instance of the test.
     */
    static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int startId = 1; startId < 200; startId++) {
            idle(0);
            Intent intent = app.getNextStartedService();
            if (intent == null) {
                return;
            }
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Service> cls = classFor(intent.getComponent().getClassName(), Service.class);
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            } else {
                service(cls).onStartCommand(intent, 0, startId);
            }
        }
    }

    /** The one created instance of a (non-Intent) service in this test. */
    static <S extends Service> S service(Class<S> cls) {
        Map<Class<?>, Service> services = SERVICES.computeIfAbsent(RuntimeEnvironment.getApplication(), a -> new HashMap<>());
        Service s = services.get(cls);
        if (s == null) {
            s = Robolectric.buildService(cls).create().get();
            services.put(cls, s);
        }
        return cls.cast(s);
    }

    /** Runs what is due on the main looper after moving its clock by ms. */
    static void idle(long ms) {
        if (ms > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        SCREENS.put(controller.get(), controller);
        idle(0);
        return controller.get();
    }

    private static <C> Class<? extends C> classFor(String name, Class<C> kind) {
        try {
            return Class.forName(name.contains(".") ? name : PKG + "." + name).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " is not built", e);
        }
    }
}
