/*
 * Stream info callback that swaps dialog 3 for dialog 2. The title and a listener summary are
 * built from stream metadata, while the artist, album and year stay blank.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class Audio40979TrackInfoListener implements StreamInfoListener4 {
  Audio40979TrackInfoListener(Audio40979 audio, AudioItem item) { this.audio = audio; this.item = item; }
  @Override
  public final void onStreamInfoLoaded(StreamMetadata metadata) {
    audio.removeDialog(3);
    Audio40979.resetTrackInfo(audio);

    // Both null and the StreamMetadata.empty() instance, compared by reference, count as having no
    // stream info.
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String NL = System.getProperty("line.separator");
      // A non-empty stream name is appended after two line separators; for example, title X with
      // stream Y gives X, a blank line, then Y.
      if (metadata.getStreamName().length() > 0)
        audio.trackInfoTitle = item.getTitle()+NL+NL+metadata.getStreamName();
      else
        audio.trackInfoTitle = item.getTitle();
      // Five lines joined by the line separator: online or offline status, current and total
      // listeners, peak, maximum and bitrate, with no trailing separator.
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

    // The artist, album and year are blank on both branches.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoDescription = item.getDescription();
    Audio40979.buildTrackInfoText(audio);

    audio.showingTrackInfo = true;
    Audio40979.refreshTrackInfoViews(audio);
    audio.showDialog(2);

    Analytics.logEvent("Audio", "Show Track Info", "7.html");
  }

  final Audio40979 audio;
  final AudioItem item;
}
