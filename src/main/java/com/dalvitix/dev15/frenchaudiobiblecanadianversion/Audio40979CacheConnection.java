/*
 * Binding callbacks for the cache service. On connect, the service is taken from the binder,
 * marked ready and switched to the Audio40979_cache.dat cache file; on disconnect, the ready flag
 * and cache state are cleared.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio40979CacheConnection implements ServiceConnection {
  Audio40979CacheConnection(Audio40979 audio) { this.audio = audio; }
  public final void onServiceConnected(ComponentName name, IBinder service) {
    audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    audio.serviceReady = true;
    // The cache switch must follow the assignment above, since it is called through the field.
    audio.cacheService.switchCache("Audio40979_cache.dat");
    // The returned index is discarded here.
    Audio40979.getCurrentIndex();
  }

  public final void onServiceDisconnected(ComponentName name) {
    audio.serviceReady = false;
    Audio40979.clearCacheState(audio);
    Audio40979.getCurrentIndex();
  }

  final Audio40979 audio;
}
