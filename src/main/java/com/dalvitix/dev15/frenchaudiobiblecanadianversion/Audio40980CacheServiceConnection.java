/*
 * Connects the Audio40980 activity to the audio cache service. On connect it stores the service
 * taken from the binder, marks it bound and switches it to this activity's own cache file; on
 * disconnect it clears the flag and drops any pending task.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio40980CacheServiceConnection implements ServiceConnection {
    final Audio40980 activity;

    Audio40980CacheServiceConnection(Audio40980 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.switchCache("Audio40980_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.pendingTask = null;
    }
}
