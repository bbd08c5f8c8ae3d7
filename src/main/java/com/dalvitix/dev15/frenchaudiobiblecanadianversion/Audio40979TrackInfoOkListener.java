/*
 * A click on any button of the attached dialog clears the activity's showingTrackInfo flag.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40979TrackInfoOkListener implements DialogInterface.OnClickListener {
  Audio40979TrackInfoOkListener(Audio40979 audio) { this.audio = audio; }
  public final void onClick(DialogInterface dialog, int button) {
    audio.showingTrackInfo = false;
  }

  final Audio40979 audio;
}
