/*
 * Receives the metadata lookup result for one AudioItem on the Audio40994 screen, copies title,
 * artist, album and year, plus the description into trackLocation, then opens dialog 2. Pending
 * item, scroll offset and task are reset through Audio40994's static helpers, so the cancel
 * listener then sees no task left.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class AudioTrackInfoCallbackV2 implements MetadataListener {
   final Audio40994 audio;
   final AudioItem item;

   AudioTrackInfoCallbackV2(Audio40994 audio40994, AudioItem audioItem) {
      this.audio = audio40994;
      this.item = audioItem;
   }

   @Override
   public final void onMetadata(TrackMetadata metadata) {
      this.audio.removeDialog(3);
      Audio40994.clearPendingTrackInfoItem(this.audio);
      this.audio.trackTitle = this.item.getTitle();
      // A null result still opens the dialog, with only the item's title and description.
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
      this.audio.trackLocation = this.item.getDescription();
      // Resets the scroll offset that ScrollToPositionRunnableV2 later applies.
      Audio40994.resetTrackInfoScroll(this.audio);
      this.audio.showingTrackInfo = true;
      Audio40994.clearTrackInfoTask(this.audio);
      this.audio.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
   }
}
