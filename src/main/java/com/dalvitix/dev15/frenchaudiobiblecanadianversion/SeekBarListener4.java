/*
 * Applies user drags of an Audio40979 seek bar; progress set by code, and drags made while no
 * service is bound, do nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
  SeekBarListener4(Audio40979 audio) { this.audio = audio; }
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser && audio.audioService != null) {
      // Seeks only if this playlist is the one playing; the time label follows the thumb
      // regardless.
      if (audio.isCurrentPlaylistActive()) audio.audioService.seekTo(progress);
      Audio40979.updateCurrentTime(audio, Audio40979.formatTime(progress));
    }
  }

  public final void onStartTrackingTouch(SeekBar seekBar) {}

  public final void onStopTrackingTouch(SeekBar seekBar) {}

  final Audio40979 audio;
}
