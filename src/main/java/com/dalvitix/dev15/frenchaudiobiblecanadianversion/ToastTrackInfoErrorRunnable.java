/*
 * Removes dialog 3 on the Audio40993 screen and shows a long toast saying track info could not be
 * fetched; unlike the fallback runnables, it opens no dialog.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class ToastTrackInfoErrorRunnable implements Runnable {
   final Audio40993 audio;

   ToastTrackInfoErrorRunnable(Audio40993 audio40993) {
      this.audio = audio40993;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
   }
}
