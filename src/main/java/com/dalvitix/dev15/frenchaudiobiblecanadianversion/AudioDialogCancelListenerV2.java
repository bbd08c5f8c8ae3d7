/*
 * On dismissal by cancel, clears showingTrackInfo on the Audio40994 screen; the track-info
 * callbacks set it before showDialog(2), and the OK listener clears it too.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioDialogCancelListenerV2 implements DialogInterface.OnCancelListener {
   final Audio40994 audio;

   AudioDialogCancelListenerV2(Audio40994 audio40994) {
      this.audio = audio40994;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.audio.showingTrackInfo = false;
   }
}
