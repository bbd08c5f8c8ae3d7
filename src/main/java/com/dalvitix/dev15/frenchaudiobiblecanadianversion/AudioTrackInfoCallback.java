/*
 * Receives the metadata lookup result for one AudioItem on the Audio40993 screen, copies title,
 * artist, album, year and description into the screen's track fields, then opens dialog 2. Dialog
 * 3 is removed and the pending item cleared first, and the task field is nulled so
 * AudioTaskCancelListener2 finds nothing left to cancel.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class AudioTrackInfoCallback implements MetadataListener {
   final Audio40993 audio;
   final AudioItem item;

   AudioTrackInfoCallback(Audio40993 audio40993, AudioItem audioItem) {
      this.audio = audio40993;
      this.item = audioItem;
   }

   @Override
   public final void onMetadata(TrackMetadata metadata) {
      this.audio.removeDialog(3);
      this.audio.pendingTrackInfoItem = null;
      this.audio.trackTitle = this.item.getTitle();
      // A null result still opens the dialog, with blank artist, album and year and only the
      // item's title and description.
      if(metadata != null) {
         this.audio.trackArtist = metadata.getArtist();
         this.audio.trackAlbum = metadata.getAlbum();
         this.audio.trackYear = metadata.getYear();
      } else {
         this.audio.trackArtist = "";
         this.audio.trackAlbum = "";
         this.audio.trackYear = "";
      }

      // Shoutcast text is blanked so values from an earlier stream lookup do not carry over.
      this.audio.trackShoutcast = "";
      this.audio.trackDescription = this.item.getDescription();
      // Resetting the scroll offset makes ScrollToPositionRunnable7 place the dialog at the top.
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.trackInfoTask = null;
      this.audio.showDialog(2);
      // The "MediaMetadata" label separates this path from the error fallback.
      Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
   }
}
