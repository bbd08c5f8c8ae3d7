/*
 * On connect, stores the service in Radio62073 and sets serviceReady. On disconnect, clears
 * serviceReady and drops the screen's playlistLoader.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at the radio screen's cache file.
 */
final class CacheConnection4 implements ServiceConnection
{
    final Radio62073 activity;

    CacheConnection4(Radio62073 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.serviceReady = true;
        // Runs after serviceReady is set, so the screen already counts the service as usable when
        // the cache is switched.
        activity.cacheService.switchCache("Radio62073_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        activity.serviceReady = false;
        activity.playlistLoader = null;
    }
}
