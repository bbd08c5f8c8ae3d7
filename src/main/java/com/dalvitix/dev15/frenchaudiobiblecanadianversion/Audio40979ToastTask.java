/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class Audio40979ToastTask implements Runnable {
  Audio40979ToastTask(Audio40979 audio) { this.audio = audio; }
  public final void run() {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
  }

  final Audio40979 audio;
}
