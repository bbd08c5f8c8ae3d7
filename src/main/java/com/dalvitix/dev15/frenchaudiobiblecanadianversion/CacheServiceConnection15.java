/*
 * Connects Audio40993 to AudioCacheService. On connect it stores the service, sets playerReady and
 * switches the service to Audio40993_cache.dat. On disconnect it clears playerReady and
 * pendingItemTask.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {
   final Audio40993 audio;

   CacheServiceConnection15(Audio40993 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a LocalBinder, or this cast throws ClassCastException.
      this.audio.audioCacheService = (AudioCacheService)((LocalBinder)binder).getService();
      this.audio.playerReady = true;
      this.audio.audioCacheService.switchCache("Audio40993_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.audio.playerReady = false;
      this.audio.pendingItemTask = null;
   }
}
