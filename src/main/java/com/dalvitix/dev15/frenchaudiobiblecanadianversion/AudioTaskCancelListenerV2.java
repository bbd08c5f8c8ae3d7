/*
 * When the dialog is cancelled while a track-info task is running, stops that task, clears the
 * pending item through Audio40994's helpers and removes dialog 3.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioTaskCancelListenerV2 implements DialogInterface.OnCancelListener {
   final Audio40994 audio;

   AudioTaskCancelListenerV2(Audio40994 audio40994) {
      this.audio = audio40994;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // A null task means the lookup already finished, because the callbacks clear it, so nothing
      // is done and dialog 3 is left alone.
      if(this.audio.trackInfoTask != null) {
         // The true argument lets the task's thread be interrupted, not only flagged.
         this.audio.trackInfoTask.cancel(true);
         Audio40994.clearTrackInfoTask(this.audio);
         Audio40994.clearPendingTrackInfoItem(this.audio);
         this.audio.removeDialog(3);
      }

   }
}
