/*
 * Holds the cache service for an Audio40989 while bound. On connect it switches the service to
 * this activity's cache file and reloads the playlist. On disconnect it clears the bound flag and
 * the download display, then reloads.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
    final Audio40989 audio;
    CacheServiceConnection12(final Audio40989 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.switchCache("Audio40989_cache.dat");
        Audio40989.loadPlaylist();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        audio.cacheServiceBound = false;
        audio.clearShowDownloadState();
        Audio40989.loadPlaylist();
    }
}
