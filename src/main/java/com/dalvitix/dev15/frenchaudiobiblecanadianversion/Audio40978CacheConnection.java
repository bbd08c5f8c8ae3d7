/*
 * Service connection for the audio cache. On connect it stores the cache service, marks it bound
 * and switches it to the Audio40978_cache.dat cache; on disconnect it clears the bound flag and
 * the pending loader. The binder must be a ServiceBinder whose service is an AudioCacheService, or
 * the casts throw.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio40978CacheConnection implements ServiceConnection {
  Audio40978CacheConnection(Audio40978 audio) { this.audio = audio; }
  public final void onServiceConnected(ComponentName name, IBinder service) {
    audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    audio.cacheBound = true;
    audio.audioCacheService.switchCache("Audio40978_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name) {
    audio.cacheBound = false;
    Audio40978.clearPendingLoader(audio);
  }

  final Audio40978 audio;
}
