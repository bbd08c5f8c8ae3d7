/*
 * Pushes the service position to an Audio40978 seek bar and time label, showing "0:00" for -1. It
 * reposts itself every second only while playing, so after a pause it must be posted again.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class SeekUpdateRunnable implements Runnable {
  SeekUpdateRunnable(Audio40978 audio) { this.audio = audio; }
  public final void run() {
    if (audio.audioService != null && audio.seekBar != null) {
      int pos = audio.audioService.getPosition();
      audio.seekBar.setProgress(pos);
      Audio40978.showCurrentTime(audio, pos != -1 ? Audio40978.formatTime(pos) : "0:00");
      if (audio.audioService.isPlaying()) audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000L);
    }
  }

  final Audio40978 audio;
}
