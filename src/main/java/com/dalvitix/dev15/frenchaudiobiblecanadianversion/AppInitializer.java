package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;

/**
 * Stand-in for the start-up call of an outside SDK that is not part of this build. Every screen
 * calls it in onCreate; here it only hands NetworkUtils the application Context.
 */
final class AppInitializer {

    static void initialize(Context context) {
        // Storing the application Context keeps the static field from holding a finished screen.
        NetworkUtils.context = context.getApplicationContext();
    }

    static void init(Context context) { initialize(context); }
}
