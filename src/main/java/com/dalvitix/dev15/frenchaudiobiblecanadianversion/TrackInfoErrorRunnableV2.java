/*
 * Sets the Audio40994 screen's track fields from the item through its static helpers, puts the
 * description in trackLocation, and opens dialog 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Fallback when the track-info lookup fails: the dialog still opens, with only title and
 * description.
 */
final class TrackInfoErrorRunnableV2 implements Runnable {
   final Audio40994 audio;
   final AudioItem item;

   TrackInfoErrorRunnableV2(Audio40994 audio40994, AudioItem audioItem) {
      this.audio = audio40994;
      this.item = audioItem;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      // Clearing both the pending item and the task means AudioTaskCancelListenerV2 finds no task
      // left to cancel.
      Audio40994.clearPendingTrackInfoItem(this.audio);
      Audio40994.clearTrackInfoTask(this.audio);
      this.audio.trackTitle = this.item.getTitle();
      this.audio.trackArtist = "";
      this.audio.trackAlbum = "";
      this.audio.trackYear = "";
      this.audio.trackShoutcast = "";
      this.audio.trackLocation = this.item.getDescription();
      // Resetting the offset makes ScrollToPositionRunnableV2 start the dialog at the top.
      Audio40994.resetTrackInfoScroll(this.audio);
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
      // The label marks this as the error path.
      Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
