package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

/**
 * Turns user drags of the seek bar into seeks on the playback service, passing the progress value
 * straight to seekTo and formatTime.
 */
final class SeekBarListener6
    implements SeekBar.OnSeekBarChangeListener {
  @Override
  public void onProgressChanged(SeekBar seekBar, int progressInMs,
      boolean fromUser) {
    if (fromUser && audio.audioService != null) {
      // The time label follows the thumb even when seeking is not possible; changes made by code
      // are ignored, so position updates never seek.
      if (audio.isSeekable())
        audio.audioService.seekTo(progressInMs);
      audio.setTime(Audio40987.formatTime(progressInMs));
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekbar) {
  }

  SeekBarListener6(Audio40987 a) {
    audio = a;
  }

  final Audio40987 audio;
}
