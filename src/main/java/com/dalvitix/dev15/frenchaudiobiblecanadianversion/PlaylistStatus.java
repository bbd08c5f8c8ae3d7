package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * The state a playlist manager stores under "STATUS" and sends in its broadcasts, by name.
 */
public enum PlaylistStatus {
    /**
     * Stored and sent by name, so renaming a constant breaks values already saved or sent.
     */
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
