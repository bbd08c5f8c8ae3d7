/*
 * Removes dialog 3 on the Audio40994 screen and shows a long toast saying track info could not be
 * fetched; unlike the fallback runnables, it opens no dialog.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class ToastTrackInfoErrorRunnableV2 implements Runnable {
   final Audio40994 audio;

   ToastTrackInfoErrorRunnableV2(Audio40994 audio40994) {
      this.audio = audio40994;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
   }
}
