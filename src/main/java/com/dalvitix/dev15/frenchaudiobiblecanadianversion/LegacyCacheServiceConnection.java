/*
 * Stores the bound cache service and switches it to the Audio40988 cache file on connect; on an
 * unexpected disconnect it clears the bound flag and calls clearPlaylistRequest.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyCacheServiceConnection 
    implements ServiceConnection {
  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
    audio.cacheServiceBound = true;
    // Called on the service just stored above; the Audio40987 screen uses its own separate file.
    audio.cacheService.switchCache("Audio40988_cache.dat");
    Audio40988.isShowTrackNumbers();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    audio.cacheServiceBound = false;
    Audio40988.clearPlaylistRequest(audio);
    Audio40988.isShowTrackNumbers();
  }

  LegacyCacheServiceConnection(Audio40988 a) {
    audio = a;
  }

  final Audio40988 audio;
}
