/*
 * Any button click on the attached dialog clears the activity's showingTrackInfo flag, whatever
 * the button value.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40978ClickListener implements DialogInterface.OnClickListener {
  Audio40978ClickListener(Audio40978 audio) { this.audio = audio; }
  public final void onClick(DialogInterface dialog, int button) {
    audio.showingTrackInfo = false;
  }

  final Audio40978 audio;
}
