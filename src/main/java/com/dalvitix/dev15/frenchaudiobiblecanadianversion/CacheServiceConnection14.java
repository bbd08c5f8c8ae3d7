/*
 * Binds the Audio40994 screen to the cache service: on connect it stores the service, marks the
 * screen connected and selects the named cache file; on disconnect it drops the flag and the
 * pending item task.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {
   final Audio40994 audio;

   CacheServiceConnection14(Audio40994 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast relies on the service returning a LocalBinder, which means it runs in the same
      // process.
      this.audio.audioCacheService = (AudioCacheService)((LocalBinder)binder).getService();
      this.audio.cacheConnected = true;
      this.audio.audioCacheService.switchCache("Audio40994_cache.dat");
      Audio40994.isDefaultEnabled();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The audioCacheService reference is kept, so code must check cacheConnected rather than
      // null.
      this.audio.cacheConnected = false;
      Audio40994.clearPendingItemTask(this.audio);
      Audio40994.isDefaultEnabled();
   }
}
