/*
 * Binds the activity to its audio cache service. On connect it stores the service, marks it bound
 * and switches the service to this activity's cache file. On disconnect it clears the flag and the
 * activity's cache reference.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection
{
    final Audio40977 activity;

    CacheServiceConnection6(Audio40977 paramAudio40977)
    {
        this.activity = paramAudio40977;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)paramIBinder).getService();
        this.activity.cacheBound = true;
        // Each activity uses its own cache file name, so switching here selects this activity's
        // cache data.
        this.activity.audioCacheService.switchCache("Audio40977_cache.dat");
        Audio40977.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
        this.activity.cacheBound = false;
        // Clearing the reference keeps later code from calling a service that is no longer bound.
        Audio40977.clearCacheReference(this.activity);
        Audio40977.getSavedPosition();
    }
}
