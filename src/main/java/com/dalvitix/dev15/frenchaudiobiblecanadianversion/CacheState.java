package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * The state of one cache entry: its download, and whether the player is using it.
 */
public enum CacheState {
    /**
     * ListRefreshTask sets PLAYING or STREAMING entries to STOPPED once they are no longer the
     * current track.
     */
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
