/*
 * When the dialog is cancelled while a track-info task is running, stops that task, forgets the
 * pending item and removes dialog 3.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioTaskCancelListener2 implements DialogInterface.OnCancelListener {
   final Audio40993 audio;

   AudioTaskCancelListener2(Audio40993 audio40993) {
      this.audio = audio40993;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // A null task means the lookup already finished, because the callbacks null it, so nothing
      // is done and dialog 3 is left alone.
      if(this.audio.trackInfoTask != null) {
         // The true argument lets the task's thread be interrupted, not only flagged.
         this.audio.trackInfoTask.cancel(true);
         this.audio.trackInfoTask = null;
         this.audio.pendingTrackInfoItem = null;
         this.audio.removeDialog(3);
      }

   }
}
