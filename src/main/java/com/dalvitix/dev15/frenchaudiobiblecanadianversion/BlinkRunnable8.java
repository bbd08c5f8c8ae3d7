/*
 * Makes one blink step of the current-time label: shows or hides it according to blinkOn, then
 * flips the flag; the code that posts it sets the pace of the blinking.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class BlinkRunnable8 implements Runnable {
   final Audio40994 audio;

   BlinkRunnable8(Audio40994 audio40994) {
      this.audio = audio40994;
   }

   @Override
   public final void run() {
      boolean nextBlink = false;
      // With no time view, blinkOn is left unchanged.
      if(this.audio.currentTimeView != null) {
         if(this.audio.blinkOn) {
            // 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the label's space, so
            // the layout does not shift.
            this.audio.currentTimeView.setVisibility(0);
         } else {
            this.audio.currentTimeView.setVisibility(4);
         }

         Audio40994 owner = this.audio;
         if(!this.audio.blinkOn) {
            nextBlink = true;
         } else {
            nextBlink = false;
         }

         owner.blinkOn = nextBlink;
      }
   }
}
