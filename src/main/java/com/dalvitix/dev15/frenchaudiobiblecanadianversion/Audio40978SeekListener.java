/*
 * Seek bar listener that, for user drags only, seeks the audio service and updates the
 * elapsed-time label from the new progress.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class Audio40978SeekListener implements SeekBar.OnSeekBarChangeListener {
  Audio40978SeekListener(Audio40978 audio) { this.audio = audio; }
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser && audio.audioService != null) {
      // The seek happens only while the current playlist is playing, but the time label is updated
      // either way.
      if (audio.isCurrentPlaylistPlaying()) audio.audioService.seekTo(progress);
      Audio40978.updateCurrentTime(audio, Audio40978.formatTime(progress));
    }
  }

  public final void onStartTrackingTouch(SeekBar seekBar) {}

  public final void onStopTrackingTouch(SeekBar seekBar) {}

  final Audio40978 audio;
}
