package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Both a pending task the screens cancel and the cache's uri to CacheItem API. The cache
 * (AudioCacheService, AudioCacheMap) overrides every default; a task only has cancel.
 */
public interface RingtoneTask extends TrackInfoTask {

    /**
     * Without an override, nothing is cancelled and false is returned.
     */
    default boolean cancel(boolean mayInterruptIfRunning) { return false; }

    /**
     * Without overrides, lookups report nothing: null item, path and status, false from hasItem
     * and isDownloaded. Setters do nothing.
     */
    default CacheItem getItem(String uriString) { return null; }

    default String getDirectory() { return null; }

    default void setListener(CacheListener listener) { }

    default void setProgress(String uriString, int progress) { }

    default void setProgressAndStatus(String uriString, int progress, CacheState status) { }

    default void setStatus(String uriString, CacheState status) { }

    default void setPath(String uriString, String relPath) { }

    default void setAvailable(String uriString, boolean available) { }

    default boolean hasItem(String uriString) { return false; }

    default boolean isDownloaded(String uriString) { return false; }

    default CacheState getStatus(String uriString) { return null; }

    default String getPath(String uriString) { return null; }

    default String getFileName(String uriString) { return null; }

    default String createPath(String uriString) { return null; }
}
