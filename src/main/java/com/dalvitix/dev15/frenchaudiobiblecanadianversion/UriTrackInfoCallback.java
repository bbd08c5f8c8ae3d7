/*
 * Handles the stream-status result for an Audio40978 screen. It fills the trackInfo title and
 * statistics text, blanks the tag fields, then shows dialog 2 and logs an event. Three steps go
 * through static helpers of Audio40978 instead of direct field writes.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Builds track info for a stream; server stats go into the shoutcast field.
 */
final class UriTrackInfoCallback implements StreamInfoListener4 {
  UriTrackInfoCallback(Audio40978 audio, AudioItem item) { this.audio = audio; this.item = item; }
  @Override
  public final void onStreamInfoLoaded(StreamMetadata metadata) {
    audio.removeDialog(3);
    Audio40978.clearTrackInfoItem(audio);

    // A reference check: only the exact object from StreamMetadata.empty() counts as no info.
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String NL = System.getProperty("line.separator");
      // Here the stream name, not a song title, goes under the item title after a blank line.
      if (metadata.getStreamName().length() > 0)
        audio.trackInfoTitle = item.getTitle()+NL+NL+metadata.getStreamName();
      else
        audio.trackInfoTitle = item.getTitle();
      // Status, then current and total listeners, peak, max and bitrate, each on its own line with
      // no trailing separator. The values are boxed explicitly to fill the format arguments.
      audio.trackInfoShoutcast =
          (metadata.getOnlineStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline))  +NL+
          audio.getString(R.string.metadata_current_listeners, new Object[] {Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getTotalListeners())}) +NL+
          audio.getString(R.string.metadata_peak_listeners, new Object[] {Integer.valueOf(metadata.getPeakListeners())}) +NL+
          audio.getString(R.string.metadata_max_listeners, new Object[] {Integer.valueOf(metadata.getMaxListeners())}) +NL+
          audio.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(metadata.getBitrate())});
    } else {
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoShoutcast = "";
    }

    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoDescription = item.getDescription();
    Audio40978.resetTrackInfoScroll(audio);

    audio.showingTrackInfo = true;
    Audio40978.clearTrackInfoTask(audio);
    audio.showDialog(2);

    Analytics.logEvent("Audio", "Show Track Info", "7.html");
  }

  /**
   * Both fields are set once, in the constructor declared above.
   */
  final Audio40978 audio;
  final AudioItem item;
}
