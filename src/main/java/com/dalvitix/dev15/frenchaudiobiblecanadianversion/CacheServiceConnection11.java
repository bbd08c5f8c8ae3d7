/*
 * Stores the bound cache service and switches it to the Audio40987 cache file on connect; on an
 * unexpected disconnect it clears the bound flag and calls clearPlaylistRequest.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11
    implements ServiceConnection {
  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
    audio.cacheServiceBound = true;
    // Called on the service just stored above; the Audio40988 screen switches to its own separate
    // file.
    audio.cacheService.switchCache("Audio40987_cache.dat");
    Audio40987.isShowTrackNumbers();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    audio.cacheServiceBound = false;
    Audio40987.clearPlaylistRequest(audio);
    Audio40987.isShowTrackNumbers();
  }

  CacheServiceConnection11(Audio40987 a) {
    audio = a;
  }

  final Audio40987 audio;
}
