/*
 * Connects Audio40967 to the shared AudioCacheService. Connect stores the service, sets
 * serviceStarted, selects this screen's cache file and refreshes the title. Disconnect clears the
 * flag, drops listTask and refreshes the title.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Anonymous class to connect to shared audio cache background service
 *
 */
final class CacheConnection implements ServiceConnection {
    final Audio40967 audio;

    CacheConnection(Audio40967 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        audio.serviceStarted = true;
        // Switched on every connect because another screen may have left the shared service on its
        // own file.
        audio.cacheService.switchCache("Audio40967_cache.dat");
        Audio40967.updateTitle();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        audio.serviceStarted = false;
        audio.listTask = null;
        Audio40967.updateTitle();
    }
}
