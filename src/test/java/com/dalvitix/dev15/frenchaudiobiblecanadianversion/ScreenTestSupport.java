package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
 * Classes other helpers write are reached by name, so this file compiles whatever is missing.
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
        Service audioService = service(classFor("AudioService", Service.class));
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
