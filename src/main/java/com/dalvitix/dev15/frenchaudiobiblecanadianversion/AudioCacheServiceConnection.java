/*
 * Tracks the link between Audio40983 and the audio cache service. On connect it stores the
 * service, sets playerStarted and selects this screen's cache file. On disconnect it clears
 * playerStarted and drops pendingRingtoneTask.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio40983 audioActivity;

    AudioCacheServiceConnection(Audio40983 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audioActivity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audioActivity.playerStarted = true;
        // The cache file is chosen again on every connect.
        audioActivity.audioCacheService.switchCache("Audio40983_cache.dat");
        Audio40983.currentPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audioActivity.playerStarted = false;
        audioActivity.pendingRingtoneTask = null;
        Audio40983.currentPlaybackMode();
    }
}
