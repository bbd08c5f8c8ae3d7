/*
 * Reports analytics through static calls. Every event method, whatever its name, funnels into
 * trackEvent, and the screen methods funnel into logScreen. Both write to the debug log under one
 * tag. The session, init and dispatch methods have empty bodies, and both query methods return
 * false.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service the app reported to, which is not part of this build:
 * events and screens are written to the log, sessions do nothing, and no notice is shown.
 */
final class Analytics {

    /**
     * Shared by both logging paths, so filtering on this tag shows event lines and screen lines
     * together.
     */
    private static final String TAG = "Analytics";

    static void trackEvent(String category, String action, String label) {
        // String concatenation writes a null argument as the text null. For example,
        // logEvent("Play", "Start") logs "Play / Start / null".
        Log.d(TAG, category + " / " + action + " / " + label);
    }

    static void logEvent(String category, String action, String label) { trackEvent(category, action, label); }

    static void logEvent(String category, String action) { trackEvent(category, action, null); }

    static void sendEvent(String category, String action, String label) { trackEvent(category, action, label); }

    static void trackTrackEvent(String category, String action, String label) { trackEvent(category, action, label); }

    static void trackEventDetail(String category, String action, String label) { trackEvent(category, action, label); }

    static void logEventWithLabel(String category, String action, String label) { trackEvent(category, action, label); }

    static void trackGlobalEvent(String category, String action, String label) { trackEvent(category, action, label); }

    static void trackEventOutcome(String category, String action, String label) { trackEvent(category, action, label); }

    static void trackAction(String category, String action, String label) { trackEvent(category, action, label); }

    static void sendEventWithLabel(String category, String action, String label) { trackEvent(category, action, label); }

    static void trackEventNoValue(String category, String action, String label) { trackEvent(category, action, label); }

    static void trackError(String category, String action, String label) { trackEvent(category, action, label); }

    /**
     * The provider argument fills the action slot of the log line.
     */
    static void logProvider(String category, String provider, String label) { trackEvent(category, provider, label); }

    /**
     * The screen prefix, with no slashes, sets these lines apart from event lines.
     */
    static void logScreen(String screen) {
        Log.d(TAG, "screen " + screen);
    }

    /**
     * The Activity argument is ignored here and in the two screen-taking aliases below; only the
     * name is logged.
     */
    static void trackScreen(Activity activity, String screen) { logScreen(screen); }

    static void startSession(Activity activity, String screen) { logScreen(screen); }

    static void activityStart(Activity activity, String screen) { logScreen(screen); }

    /**
     * The context is not kept, so init and its four aliases have no effect.
     */
    static void init(Context context) {
    }

    static void startSession(Context context) { init(context); }

    static void initialize(Context context) { init(context); }

    static void start(Context context) { init(context); }

    static void trackSession(Context context) { init(context); }

    /**
     * endSession and its four aliases have no effect.
     */
    static void endSession() {
    }

    static void endSession(Activity activity) { endSession(); }

    static void activityStop(Activity activity) { endSession(); }

    static void stopSession(Activity activity) { endSession(); }

    static void stop(Activity activity) { endSession(); }

    static void dispatch() {
    }

    static boolean isEnabled() {
        // Returns false whatever the state.
        return false;
    }

    static boolean shouldShowNotice(Context context) {
        // Returns false for any context, so a caller that shows a notice only on true never shows
        // one.
        return false;
    }
}
