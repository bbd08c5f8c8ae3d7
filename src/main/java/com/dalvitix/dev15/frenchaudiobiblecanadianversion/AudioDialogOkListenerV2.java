/*
 * On a button click in the dialog, clears showingTrackInfo on the Audio40994 screen, the same
 * reset the cancel listener performs, whatever button was pressed.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioDialogOkListenerV2 implements DialogInterface.OnClickListener {
   final Audio40994 audio;

   AudioDialogOkListenerV2(Audio40994 audio40994) {
      this.audio = audio40994;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.audio.showingTrackInfo = false;
   }
}
