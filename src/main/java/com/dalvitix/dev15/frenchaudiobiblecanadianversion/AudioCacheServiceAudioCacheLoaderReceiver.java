/*
 * Receives AudioCacheLoader results for AudioCacheService and applies only the one for the file
 * named in loadingFileName; replies for any other name are dropped. A match sets the cache or
 * reports the failure through the service, then clears loading and sets loadingFileName to the
 * empty string, which no non-empty reply matches.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceAudioCacheLoaderReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheServiceAudioCacheLoaderReceiver(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheLoader.broadcast.LOADED".equals(action)) {
         String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME");
         // A null file name never matches, and a reply to an older request fails the equals test.
         if(filename != null && filename.equals(this.service.loadingFileName)) {
            this.service.cacheFileName = filename;
            AudioCacheMap cache = (AudioCacheMap)intent.getParcelableExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUDIO_CACHE");
            this.service.cache = cache;
            String pendingFileName = this.service.pendingFileName;
            // A pending request for the very file just loaded is already done, so it is reset to
            // "".
            if(pendingFileName != null && pendingFileName.equals(filename)) {
               this.service.pendingFileName = "";
            }

            // The listener is attached before the loaded broadcast goes out, so status changes
            // made from then on reach CacheLoadListener.
            cache.setListener(new CacheLoadListener(this));

            this.service.broadcastLoaded(filename);
            this.service.loading = false;
            this.service.loadingFileName = "";
         }
      } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
         String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME");
         if (filename != null && filename.equals(this.service.loadingFileName)) {
            this.service.broadcastCancelled(filename);
            this.service.loading = false;
            this.service.loadingFileName = "";
         }
      } else {
         if("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME");
            if(filename != null && filename.equals(this.service.loadingFileName)) {
               // The error broadcast carries no file name; only the loading state is reset, and
               // the previous cache stays in place.
               this.service.broadcastError();
               this.service.loading = false;
               this.service.loadingFileName = "";

            }
         }
      }
   }
}
