/*
 * Sets the Audio40993 screen's track fields to the item's title and description, blanks the rest,
 * and opens dialog 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Fallback when the track-info lookup fails: the dialog still opens, with only title and
 * description.
 */
final class TrackInfoErrorRunnable7 implements Runnable {
   final Audio40993 audio;
   final AudioItem item;

   TrackInfoErrorRunnable7(Audio40993 audio40993, AudioItem audioItem) {
      this.audio = audio40993;
      this.item = audioItem;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      // Clearing both the pending item and the task means AudioTaskCancelListener2 finds no task
      // left to cancel.
      this.audio.pendingTrackInfoItem = null;
      this.audio.trackInfoTask = null;
      this.audio.trackTitle = this.item.getTitle();
      this.audio.trackArtist = "";
      this.audio.trackAlbum = "";
      this.audio.trackYear = "";
      this.audio.trackShoutcast = "";
      this.audio.trackDescription = this.item.getDescription();
      // Resetting the offset makes ScrollToPositionRunnable7 start the dialog at the top.
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
      // The label marks this as the error path.
      Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
