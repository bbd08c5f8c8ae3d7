package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;

/**
 * The player type a screen starts with; the app has no setting for it, so it is always STREAM.
 */
final class PodcastPreferences {

    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }

    /**
     * Returns the same value as getPlayerType, so the stream type and player type always match.
     */
    static PlayerType getStreamType(Context context) { return getPlayerType(context); }
}
