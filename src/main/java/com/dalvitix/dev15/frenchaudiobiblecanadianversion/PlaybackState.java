package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * The player's state; AudioService broadcasts it by name and the screens read it back with valueOf.
 */
public enum PlaybackState {
    /**
     * Renaming a constant breaks valueOf on a name that has already been broadcast.
     */
    Preparing, Playing, Paused, Stopped
}
