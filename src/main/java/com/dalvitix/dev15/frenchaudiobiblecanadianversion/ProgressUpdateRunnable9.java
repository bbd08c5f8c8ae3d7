/*
 * Updates the Audio40994 screen's seek bar and time label from the player position, and posts
 * seekBarUpdater again after 1000 ms while playback continues, which gives a once-per-second loop.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ProgressUpdateRunnable9 implements Runnable {
   final Audio40994 audio;

   ProgressUpdateRunnable9(Audio40994 audio40994) {
      this.audio = audio40994;
   }

   @Override
   public final void run() {
      if(this.audio.audioService != null) {
         if(this.audio.seekBar != null) {
            int position = this.audio.audioService.getPosition();
            // A position of -1 is still written to the bar, but the label reads "0:00".
            if(position != -1) {
               this.audio.seekBar.setProgress(position);
               String timeText = Audio40994.formatTime(position);
               Audio40994.setCurrentTimeText(this.audio, timeText);
            } else {
               this.audio.seekBar.setProgress(position);
               Audio40994.setCurrentTimeText(this.audio, "0:00");
            }

            // When playback stops or pauses the loop ends; something else must post the updater
            // again to restart it.
            if(this.audio.audioService.isPlaying()) {
               this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000L);
            }
         } else {
            Audio40994.isDebugLogEnabled();
         }
      }

   }
}
