/*
 * Maps FileDownloader broadcasts onto the service's cache and re-announces them through
 * AudioCacheService. Each branch needs a non-empty FROM_URI that the cache already holds; because
 * AudioCacheMap setters create missing entries, this hasItem test keeps untracked downloads from
 * being added. The service's cache must be set before such a broadcast arrives, as any branch with
 * a non-empty uri reads it.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceFileDownloaderReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheServiceFileDownloaderReceiver(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // A plain if rather than else-if, but an action equals at most one constant, so no broadcast
      // runs two branches.
      if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
         String uriString = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI");
         if(uriString != null && uriString.length() > 0 && this.service.cache.hasItem(uriString)) {
            String toPath = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TO_PATH");
            this.service.cache.setStatus(uriString, CacheState.DOWNLOADING);
            this.service.broadcastDownloading(uriString, toPath);
         }
      }

      if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
         String uriString = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI");
         if(uriString != null && uriString.length() > 0 && this.service.cache.hasItem(uriString)) {
            String toPath = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TO_PATH");
            // Availability is set before the status change fires the cache listener, so the
            // listener already sees the file as available.
            this.service.cache.setAvailable(uriString, true);
            this.service.cache.setStatus(uriString, CacheState.DOWNLOADED);
            // AUTOPLAY defaults to false when the downloader leaves it out, and is passed on
            // unchanged.
            boolean autoplay = intent.getBooleanExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
            this.service.broadcastDownloaded(uriString, toPath, autoplay);
         }
      } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.CANCELLED".equals(action)) {
         String uriString = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI");
         if(uriString != null && uriString.length() > 0 && this.service.cache.hasItem(uriString)) {
            // A cancel only changes the status; nothing is re-broadcast.
            this.service.cache.setStatus(uriString, CacheState.CANCELLED);
         }
      } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.ERROR".equals(action)) {
         String uriString = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI");
         if(uriString != null && uriString.length() > 0 && this.service.cache.hasItem(uriString)) {
            this.service.cache.setStatus(uriString, CacheState.ERROR);
            String errorMessage = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
            // A non-empty message goes out through broadcastErrorFile; otherwise the generic
            // broadcastError is used.
            if(errorMessage != null && errorMessage.length() > 0) {
               this.service.broadcastErrorFile(errorMessage);
            } else {
               this.service.broadcastError();
            }
         }
      }
   }
}
