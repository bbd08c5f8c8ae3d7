/*
 * Binds Audio40991 to the AudioCacheService. On connect it stores the service, sets ready and
 * switches the service to this activity's own cache file. On disconnect it clears ready and calls
 * clearPlaylistRequest on the activity.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection3
    implements ServiceConnection
{

    CacheConnection3(Audio40991 audio40991)
    {
        activity = audio40991;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.ready = true;
        activity.cacheService.switchCache("Audio40991_cache.dat");
        Audio40991.isShowTrackNumbers();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.ready = false;
        Audio40991.clearPlaylistRequest(activity);
        Audio40991.isShowTrackNumbers();
    }

    final Audio40991 activity;
}
