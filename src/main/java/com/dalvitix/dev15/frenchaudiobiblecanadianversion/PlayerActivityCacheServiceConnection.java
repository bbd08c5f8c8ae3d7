/*
 * Connects the player activity to the cache service. On connect it stores the service, sets active
 * and loads the player's cache file. On disconnect it clears active and drops backgroundTask.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerActivityCacheServiceConnection
  implements ServiceConnection
{
  final Audio40985 activity;

  PlayerActivityCacheServiceConnection(Audio40985 paramAudio40985)
  {
    this.activity = paramAudio40985;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder wrapping an AudioCacheService, or a cast throws
    // ClassCastException.
    this.activity.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.activity.active = true;
    this.activity.cacheService.loadCache("Audio40985_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.active = false;
    this.activity.backgroundTask = null;
  }
}
