/*
 * Tracks the binding to the cache service for an Audio40990 activity. On connect it stores the
 * service, marks it bound and switches the service to this activity's cache file; on disconnect it
 * clears the bound flag and the pending playlist request.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13
        implements ServiceConnection
{
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        // This call must come after the assignment above, since it goes through
        // activity.cacheService.
        activity.cacheService.switchCache("Audio40990_cache.dat");
        Audio40990.isShowTrackNumbers();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheBound = false;
        Audio40990.clearPlaylistRequest(activity);
        Audio40990.isShowTrackNumbers();
    }

    CacheServiceConnection13(Audio40990 audioactivity)
    {
        activity = audioactivity;
    }

    final Audio40990 activity;
}
