/*
 * Progress updater that copies the service position to the seek bar and time label. While playback
 * continues it reposts progressRunnable every 1000 ms; with no seek bar it falls back to
 * refreshProgressState.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class Audio40979ProgressTask implements Runnable {
  Audio40979ProgressTask(Audio40979 audio) { this.audio = audio; }
  public final void run() {
    boolean playing = false;
    if (audio.audioService != null) {
      if (audio.seekBar != null) {
        int pos = audio.audioService.getPosition();
        if (pos != -1) {
          audio.seekBar.setProgress(pos);
          Audio40979.updateCurrentTime(audio, Audio40979.formatTime(pos));
        } else {
          // A position of -1 is still written to the bar, but the label shows 0:00.
          audio.seekBar.setProgress(pos);
          Audio40979.updateCurrentTime(audio, "0:00");
        }
        playing = audio.audioService.isPlaying();
        // Once the service stops playing, the update is not reposted.
        if (playing) audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
      } else {
        Audio40979.refreshProgressState();
      }
    }
  }

  final Audio40979 audio;
}
