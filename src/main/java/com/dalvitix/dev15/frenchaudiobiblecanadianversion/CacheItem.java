package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * One entry of the download cache (AudioCacheMap): the file it is kept in, the download progress,
 * its state, and whether the cached copy can be used.
 */
public final class CacheItem {

    /**
     * Shared by every empty() caller, so its fields must not be changed.
     */
    private static final CacheItem EMPTY = new CacheItem("");

    final String uriString;
    /**
     * An entry starts with no path, progress 0 and state NONE.
     */
    String path = "";
    int progress;
    CacheState state = CacheState.NONE;
    /**
     * False on creation, so a new entry cannot be played until it is marked available.
     */
    boolean available;

    CacheItem(String uriString) {
        this.uriString = uriString;
    }

    /**
     * Stands for an entry the cache does not hold.
     */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    public CacheState getStatus() { return getState(); }

    /**
     * True while the cached copy can be played.
     */
    public boolean isAvailable() {
        return available;
    }

    public boolean isCached() { return isAvailable(); }

    public boolean isDownloading() { return isAvailable(); }

    public boolean isExpired() { return isAvailable(); }

    public boolean isRemote() { return isAvailable(); }
}
