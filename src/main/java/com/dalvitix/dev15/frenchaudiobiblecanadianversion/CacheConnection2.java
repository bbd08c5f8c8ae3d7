/*
 * Links an Audio40970 screen to the cache service. On connect it stores the service, marks it
 * bound, switches it to this screen's cache file and refreshes playlist state. On disconnect it
 * clears the bound flag and the ringtone task, then refreshes again.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2 implements ServiceConnection {
    final Audio40970 activity;
    CacheConnection2(Audio40970 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other type
        // throws ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.switchCache("Audio40970_cache.dat");
        Audio40970.refreshPlaylistState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.ringtoneTask = null;
        Audio40970.refreshPlaylistState();
    }
}
