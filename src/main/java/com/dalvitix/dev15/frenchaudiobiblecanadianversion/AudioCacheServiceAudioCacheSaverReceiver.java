/*
 * Receives AudioCacheSaver results for AudioCacheService and acts only on the one for the file
 * named in savingFileName. SAVED, CANCELLED and ERROR all take the same steps: announce the
 * outcome through the service, clear saving and savingFileName, then call loadCache for a
 * non-empty name left in pendingFileName and clear it. A load waiting in pendingFileName thus
 * starts only once the current save ends, whatever its result.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceAudioCacheSaverReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheServiceAudioCacheSaverReceiver(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String filename;
      if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheSaver.broadcast.SAVED".equals(action)) {
         filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME");
         // A null name, or one from an older save, fails this test and the broadcast is ignored.
         if(filename != null && filename.equals(this.service.savingFileName)) {
            this.service.broadcastSaved(filename);
            this.service.saving = false;
            this.service.savingFileName = "";
            // The local now holds the pending name; null and "" both mean no load is waiting.
            filename = this.service.pendingFileName;
            // E.g. with savingFileName "a" and pendingFileName "b", SAVED for "a" calls
            // loadCache("b") and then sets pendingFileName to "".
            if(filename != null && filename.length() > 0) {
               this.service.loadCache(filename);
               this.service.pendingFileName = "";
            }
         }
      } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
         String cancelledFileName = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME");
         if (cancelledFileName != null && cancelledFileName.equals(this.service.savingFileName)) {
            this.service.broadcastCancelled(cancelledFileName);
            this.service.saving = false;
            this.service.savingFileName = "";
            String pendingFileName = this.service.pendingFileName;
            if (pendingFileName != null && pendingFileName.length() > 0) {
               this.service.loadCache(pendingFileName);
               this.service.pendingFileName = "";
            }
         }
      } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheSaver.broadcast.ERROR".equals(action)) {
         String failedFileName = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME");
         // The error broadcast from the service does not name the file, unlike the saved and
         // cancelled ones.
         if (failedFileName != null && failedFileName.equals(this.service.savingFileName)) {
             this.service.broadcastError();
             this.service.saving = false;
             this.service.savingFileName = "";
             String pendingFileName = this.service.pendingFileName;
             if (pendingFileName != null && pendingFileName.length() > 0) {
                 this.service.loadCache(pendingFileName);
                 this.service.pendingFileName = "";
             }
         }
      }
   }
}
