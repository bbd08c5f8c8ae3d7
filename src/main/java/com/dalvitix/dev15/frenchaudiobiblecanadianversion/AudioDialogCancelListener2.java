/*
 * On dismissal by cancel, clears showingTrackInfo on the Audio40993 screen; the track-info
 * callbacks set it before showDialog(2), and the OK listener clears it too.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioDialogCancelListener2 implements DialogInterface.OnCancelListener {
   final Audio40993 audio;

   AudioDialogCancelListener2(Audio40993 audio40993) {
      this.audio = audio40993;
   }

   @Override
   public final void onCancel(final DialogInterface dialog) {
      this.audio.showingTrackInfo = false;
   }
}
