/*
 * Links an Audio40971 screen to the cache service. On connect it stores the service, marks it
 * bound, points it at this screen's cache file and refreshes playlist state. On disconnect it
 * clears the flag, lets the activity react through onCacheServiceLost and refreshes.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionVariant implements ServiceConnection {

    final Audio40971 activity;
    CacheConnectionVariant(Audio40971 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder wrapping an AudioCacheService throws
        // ClassCastException here.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.switchCache("Audio40971_cache.dat");
        Audio40971.refreshPlaylistState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.onCacheServiceLost();
        Audio40971.refreshPlaylistState();
    }
}
