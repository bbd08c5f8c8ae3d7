/*
 * On a button click in the dialog, clears showingTrackInfo on the Audio40993 screen, the same
 * reset that the cancel listener performs, whatever button was pressed.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioDialogOkListener2 implements DialogInterface.OnClickListener {
   final Audio40993 audio;

   AudioDialogOkListener2(Audio40993 audio40993) {
      this.audio = audio40993;
   }

   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
      this.audio.showingTrackInfo = false;
   }
}
