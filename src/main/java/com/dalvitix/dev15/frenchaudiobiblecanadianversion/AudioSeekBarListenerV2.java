/*
 * Turns user drags of the seek bar into seeks on the Audio40994 screen's audio service and keeps
 * the current-time label in step; touch start and stop do nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class AudioSeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener {
   final Audio40994 audio;

   AudioSeekBarListenerV2(Audio40994 audio) {
      this.audio = audio;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      // ProgressUpdateRunnable9 calls setProgress every second, which arrives with fromUser false,
      // so skipping it keeps those updates from seeking the player back.
      if(fromUser && this.audio.audioService != null) {
         // With another playlist playing, only the label moves.
         if(this.audio.isPlayingThisPlaylist()) {
            this.audio.audioService.seekTo(progress);
         }

         String timeText = Audio40994.formatTime(progress);
         Audio40994.setCurrentTimeText(this.audio, timeText);
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
   }
}
