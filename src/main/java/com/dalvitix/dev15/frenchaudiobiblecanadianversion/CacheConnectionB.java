/*
 * Does the same cache-service binding as CacheConnection3, but for Audio40992. On connect it
 * stores the service, sets ready and switches to the file named after Audio40992. On disconnect it
 * clears ready and calls clearPlaylistRequest.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionB
    implements ServiceConnection
{

    CacheConnectionB(Audio40992 audio40992)
    {
        activity = audio40992;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.ready = true;
        // Each activity names its own cache file, so the two activities never switch the service
        // to the same file.
        activity.audioCacheService.switchCache("Audio40992_cache.dat");
        Audio40992.isShowTrackNumbers();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.ready = false;
        Audio40992.clearPlaylistRequest(activity);
        Audio40992.isShowTrackNumbers();
    }

    final Audio40992 activity;
}
