/*
 * Binds Audio40966 to the shared AudioCacheService. On connect it stores the service, sets
 * cacheBound, points the service at this screen's own cache file and refreshes the title. On
 * disconnect it clears the flag, drops restoreTask and refreshes the title again.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Anonymous class to handle connection to global audio player cache background service
 *
 */
final class AudioPlayerCacheConnection implements ServiceConnection {
    final Audio40966 audio;

    AudioPlayerCacheConnection(Audio40966 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        audio.cacheBound = true;
        // Repeated on every connect, because the shared service may still hold the file another
        // screen switched it to.
        audio.audioCacheService.switchCache("Audio40966_cache.dat");
        Audio40966.updateTitle();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        audio.cacheBound = false;
        audio.restoreTask = null;
        Audio40966.updateTitle();
    }
}
