package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.media.MediaPlayer;

/**
 * The playback service's MediaPlayer; a live stream cannot seek.
 */
class PlayerEngine extends MediaPlayer {
    boolean live;

    boolean supports(PlayerFeature feature) {
        // Every feature, not only SEEK_TO, is refused while live.
        return !live;
    }
}
