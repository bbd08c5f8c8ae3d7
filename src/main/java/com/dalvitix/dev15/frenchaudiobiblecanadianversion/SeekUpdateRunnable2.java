/*
 * Once-a-second refresher for an Audio40993 screen that mirrors the service position into the seek
 * bar and time label.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class SeekUpdateRunnable2 implements Runnable {
   final Audio40993 audio;

   SeekUpdateRunnable2(Audio40993 audio40993) {
      this.audio = audio40993;
   }

   @Override
   public final void run() {
      if(this.audio.audioService != null) {
         if(this.audio.seekBar != null) {
            int position = this.audio.audioService.getPosition();
            // A position of -1 means none, so the label reads "0:00" instead of being formatted;
            // 75000 would show "1:15".
            if(position != -1) {
               this.audio.seekBar.setProgress(position);
               String timeText = TimeFormatter.format(position);
               this.audio.setCurrentTimeText(timeText);
            } else {
               this.audio.seekBar.setProgress(position);
               this.audio.setCurrentTimeText("0:00");
            }

            // Not reposting while paused ends the loop, so resuming playback has to post it again.
            if(this.audio.audioService.isPlaying()) {
               this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000L);
            }
         }
      }

   }
}
