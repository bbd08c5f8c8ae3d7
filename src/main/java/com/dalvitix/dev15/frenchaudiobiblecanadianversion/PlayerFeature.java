package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Controls that the player may or may not allow for its current source.
 */
public enum PlayerFeature {
    /**
     * Checked through PlayerEngine.supports, which refuses it for live streams.
     */
    SEEK_TO
}
