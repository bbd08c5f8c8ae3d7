/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; no info fields
 * or flags change.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class UnableToGetInfoRunnable3
    implements Runnable {
  @Override
  public void run() {
	audio.removeDialog(3);
    Toast.makeText(audio,
        R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }

  UnableToGetInfoRunnable3(Audio40987 a) {
    audio = a;
  }

  final Audio40987 audio;
}
