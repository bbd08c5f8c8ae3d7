package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Copies the playback service's position into the Audio40987 seek bar and time label, then reposts
 * the screen's progressUpdater one second later while playback continues, so the loop ends on
 * pause or stop.
 */
final class ProgressUpdater4
    implements Runnable {
  @Override
  public void run() {
    if (audio.audioService != null) {
      if (audio.seekBar != null) {
        int position = audio.audioService.getCurrentPosition();
        // A position of -1 shows 0:00 instead of a formatted time.
        if (position != -1) {
          audio.seekBar.setProgress(position);
          audio.setTime(Audio40987.formatTime(position));
        }
        else {
          audio.seekBar.setProgress(position);
          audio.setTime("0:00");
        }
        if (audio.audioService.isPlaying())
          audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
      }
      else {
        Audio40987.isDebugLogEnabled();
      }
    }
  }

  ProgressUpdater4(Audio40987 a) {
    audio = a;
  }

  final Audio40987 audio;
}
