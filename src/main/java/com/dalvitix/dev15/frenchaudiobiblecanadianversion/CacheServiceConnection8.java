/*
 * Tracks the link between Audio40982 and the audio cache service. On connect it stores the
 * service, sets cacheServiceBound and selects this screen's cache file. On disconnect it clears
 * the flag and drops pendingLoad.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio40982 audioActivity;

    CacheServiceConnection8(Audio40982 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audioActivity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audioActivity.cacheServiceBound = true;
        // The cache file is chosen again on every connect.
        audioActivity.audioCacheService.switchCache("Audio40982_cache.dat");
        Audio40982.currentPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audioActivity.cacheServiceBound = false;
        audioActivity.pendingLoad = null;
        Audio40982.currentPlaybackMode();
    }
}
