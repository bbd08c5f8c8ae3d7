/*
 * Receives lifecycle reports from screens through static methods grouped by event: create, start,
 * resume, pause, stop, destroy, back press and restart. Within each group, every alias forwards to
 * one hub method. Each hub has an empty body, so any call returns at once, with no effect and no
 * shared state.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.Activity;

/**
 * Stand-in for the lifecycle hooks of an outside SDK that is not part of this build: every screen
 * reports its lifecycle here, and nothing is done with it.
 */
final class ActivityTracker {

    /**
     * Hub for the create group: the five aliases below pass their activity straight here, so
     * behavior added to this body reaches every create alias at once.
     */
    static void onCreate(Activity activity) {
    }
    static void onActivityCreated(Activity activity) { onCreate(activity); }
    static void notifyCreated(Activity activity) { onCreate(activity); }
    static void trackCreate(Activity activity) { onCreate(activity); }
    static void activityCreated(Activity activity) { onCreate(activity); }
    static void created(Activity activity) { onCreate(activity); }

    /**
     * Hub for the start group; its five aliases forward the activity unchanged.
     */
    static void onStart(Activity activity) {
    }
    static void onActivityStarted(Activity activity) { onStart(activity); }
    static void notifyStarted(Activity activity) { onStart(activity); }
    static void trackStart(Activity activity) { onStart(activity); }
    static void activityStarted(Activity activity) { onStart(activity); }
    static void started(Activity activity) { onStart(activity); }

    /**
     * Hub for the resume group; its five aliases forward the activity unchanged.
     */
    static void onResume(Activity activity) {
    }
    static void onActivityResumed(Activity activity) { onResume(activity); }
    static void notifyResumed(Activity activity) { onResume(activity); }
    static void trackResume(Activity activity) { onResume(activity); }
    static void activityResumed(Activity activity) { onResume(activity); }
    static void resumed(Activity activity) { onResume(activity); }

    /**
     * Hub for the pause group; its five aliases forward the activity unchanged.
     */
    static void onPause(Activity activity) {
    }
    static void onActivityPaused(Activity activity) { onPause(activity); }
    static void notifyPaused(Activity activity) { onPause(activity); }
    static void trackPause(Activity activity) { onPause(activity); }
    static void activityPaused(Activity activity) { onPause(activity); }
    static void paused(Activity activity) { onPause(activity); }

    /**
     * Hub for the stop group; its five aliases forward the activity unchanged.
     */
    static void onStop(Activity activity) {
    }
    static void onActivityStopped(Activity activity) { onStop(activity); }
    static void notifyStopped(Activity activity) { onStop(activity); }
    static void trackStop(Activity activity) { onStop(activity); }
    static void activityStopped(Activity activity) { onStop(activity); }
    static void stopped(Activity activity) { onStop(activity); }

    /**
     * Hub for the destroy group; its five aliases forward the activity unchanged.
     */
    static void onDestroy(Activity activity) {
    }
    static void onActivityDestroyed(Activity activity) { onDestroy(activity); }
    static void notifyDestroyed(Activity activity) { onDestroy(activity); }
    static void trackDestroy(Activity activity) { onDestroy(activity); }
    static void activityDestroyed(Activity activity) { onDestroy(activity); }
    static void destroyed(Activity activity) { onDestroy(activity); }

    /**
     * The back-press hub has four aliases rather than five, and none of them is named
     * onActivityBackPressed.
     */
    static void onBackPressed(Activity activity) {
    }
    static void notifyBackPressed(Activity activity) { onBackPressed(activity); }
    static void trackBack(Activity activity) { onBackPressed(activity); }
    static void activityBackPressed(Activity activity) { onBackPressed(activity); }
    static void backPressed(Activity activity) { onBackPressed(activity); }

    /**
     * The restart hub and its aliases take no Activity, so unlike every other group this one
     * cannot tell which screen restarted.
     */
    static void onRestart() {
    }
    static void onActivityRestarted() { onRestart(); }
    static void notifyRestarted() { onRestart(); }
    static void trackRestart() { onRestart(); }
    static void activityRestarted() { onRestart(); }
    /**
     * refresh is one more alias of onRestart, not a separate event.
     */
    static void refresh() { onRestart(); }
}
