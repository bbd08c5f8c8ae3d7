/*
 * Shows the track-info dialog with only the item's title and description, blanking artist, album,
 * year and stream status. It does the same cleanup as the metadata listeners, and its analytics
 * label marks this as an error path.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoFallbackRunnable implements Runnable {

   final Audio40970 activity;
   final AudioItem item;

   TrackInfoFallbackRunnable(Audio40970 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      // The loading dialog and task are cleared before dialog 2 is shown, so the loading state
      // ends first.
      this.activity.removeDialog(3);
      this.activity.clearInfoTask();
      this.activity.resumeUpdates();
      this.activity.trackTitle = this.item.getTitle();
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
      this.activity.trackShoutcast = "";
      this.activity.trackDescription = this.item.getDescription();
      this.activity.prepareTrackInfo();
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
