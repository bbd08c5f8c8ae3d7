package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Told of the cache map's changes (AudioCacheMap.setListener).
 */
public interface CacheListener {

    /**
     * Called with the entry's uri and its new state.
     */
    void onStatusChanged(String uriString, CacheState status);
}
