/*
 * Receives a stream's metadata for one AudioItem on the Audio40994 screen, builds the title and a
 * multi-line statistics text in trackShoutcast, blanks artist, album and year, and opens dialog 2.
 * Dialog 3 and the pending item are cleared first; the task is cleared before showing, as in the
 * other callbacks.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class StreamTrackInfoCallback2 implements StreamInfoListener4 {
   final Audio40994 audio;
   final AudioItem item;

   StreamTrackInfoCallback2(Audio40994 audio40994, AudioItem audioItem) {
      this.audio = audio40994;
      this.item = audioItem;
   }

   @Override
   public final void onStreamInfo(StreamMetadata info) {
      this.audio.removeDialog(3);
      Audio40994.clearPendingTrackInfoItem(this.audio);
      // The empty check is by reference, so an info object with blank fields that is not
      // StreamMetadata.empty() goes through the formatting below.
      if(info == null || info == StreamMetadata.empty()) {
         this.audio.trackTitle = this.item.getTitle();
         this.audio.trackShoutcast = "";
      } else {
         String lineSeparator = System.getProperty("line.separator");
         // The stream title follows the item title after a blank line; for example "A" and "B"
         // give "A", an empty line, then "B".
         if(info.getStreamTitle().length() > 0) {
            this.audio.trackTitle = this.item.getTitle() + lineSeparator + lineSeparator + 
               info.getStreamTitle();
         } else {
            this.audio.trackTitle = this.item.getTitle();
         }

         String status;
         // Any nonzero status counts as online.
         if(info.getStatus() != 0) {
            status = this.audio.getString(R.string.metadata_status_online);
         } else {
            status = this.audio.getString(R.string.metadata_status_offline);
         }

         // The text gets five lines in this order: status, current and total listeners, peak,
         // maximum, bitrate; each but the last ends with the platform line separator.
         StringBuilder builder = (new StringBuilder()).append(status).append(lineSeparator);

         Object[] formatArgs = new Object[2];
         Object currentListeners = info.getCurrentListeners();
         formatArgs[0] = currentListeners;
         formatArgs[1] = info.getTotalListeners();
         builder = builder.append(this.audio.getString(R.string.metadata_current_listeners, formatArgs)).append(
            lineSeparator);

         formatArgs = new Object[1];
         Object value = info.getPeakListeners();
         formatArgs[0] = value;
         builder = builder.append(this.audio.getString(R.string.metadata_peak_listeners, formatArgs)).append(
            lineSeparator);

         formatArgs = new Object[1];
         value = info.getMaxListeners();
         formatArgs[0] = value;
         builder = builder.append(this.audio.getString(R.string.metadata_max_listeners, formatArgs)).append(
            lineSeparator);

         formatArgs = new Object[1];
         value = info.getBitrate();
         formatArgs[0] = value;

         // The status variable is reused here to hold the finished text.
         status = builder.append(this.audio.getString(R.string.metadata_bitrate, formatArgs)).toString();
         this.audio.trackShoutcast = status;
      }

      this.audio.trackArtist = "";
      this.audio.trackAlbum = "";
      this.audio.trackYear = "";
      this.audio.trackLocation = this.item.getDescription();
      Audio40994.resetTrackInfoScroll(this.audio);
      this.audio.showingTrackInfo = true;
      Audio40994.clearTrackInfoTask(this.audio);
      this.audio.showDialog(2);
      // The analytics label marks this stream path apart from the metadata and error paths.
      Analytics.trackEvent("Audio", "Show Track Info", "7.html");
   }
}
