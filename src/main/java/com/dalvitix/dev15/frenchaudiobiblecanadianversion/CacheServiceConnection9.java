/*
 * Wires the cache service into an Audio40984 screen. On connect it stores the service, marks it
 * bound and switches it to that screen's own cache file. On disconnect it clears the bound flag
 * and any pending action. Both paths then call getRingtoneReadyFlag on the owner.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection
{

	final Audio40984 audio;

    CacheServiceConnection9(Audio40984 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audio.audioCacheService = (AudioCacheService)((LocalBinder)binder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.switchCache("Audio40984_cache.dat");
        audio.getRingtoneReadyFlag();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.cacheServiceBound = false;
        audio.pendingAction = null;
        audio.getRingtoneReadyFlag();
    }
}
