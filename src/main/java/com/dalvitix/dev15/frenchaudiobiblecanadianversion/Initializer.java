package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;

/**
 * The same start-up call as AppInitializer, under the name Audio40976 uses.
 */
final class Initializer {

    /**
     * This is what hands NetworkUtils its Context, so call it before checking the network.
     */
    static void init(Context context) { AppInitializer.initialize(context); }
}
