package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Fills the Audio40988 track info fields from stream metadata and shows dialog 2. A missing or
 * empty result leaves only the item title and a blank status. Otherwise, the song title is
 * appended to the item title, and a status block lists server state, listeners, peak and maximum
 * listeners and bitrate, one per line. Artist, album and genre are always blanked.
 */
final class LegacyTrackInfoListener
    implements StreamInfoListener4 {

  LegacyTrackInfoListener(Audio40988 a, AudioItem ayah) {
    audio = a;
    item = ayah;
  }

  @Override
  public final void onInfoReceived(StreamMetadata result) {
	audio.removeDialog(3);
	audio.cancelTrackInfoLoadingTimers();
    // The comparison uses == against StreamMetadata.empty(), so only a result identical to the
    // returned object takes this branch.
    if (result == null || result == StreamMetadata.empty()) {
      audio.trackTitle = item.getTitle();
      audio.streamStatus = "";
    }
    else {
      String separator = System.getProperty("line.separator");
      if (result.getSongTitle().length() > 0) {
        // Example: item title A and song title B give A, an empty line, then B.
        audio.trackTitle = (new StringBuilder()).append(item.getTitle())
            .append(separator).append(separator)
            .append(result.getSongTitle()).toString();
      }
      else {
        audio.trackTitle = item.getTitle();
      }
      // Any nonzero stream status reads as online.
      String serverStatus = audio.getString(result.getStreamStatus() != 0 ? 
          R.string.metadata_status_online : R.string.metadata_status_offline);
      String listeners = audio.getString(
          R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners());
      String peakListeners = audio.getString(
          R.string.metadata_peak_listeners, result.getPeakListeners());
      String maxListeners = audio.getString(
          R.string.metadata_max_listeners, result.getMaxListeners());
      String bitrate = audio.getString(
          R.string.metadata_bitrate, result.getBitrate());
      audio.streamStatus = (new StringBuilder())
          .append(serverStatus).append(separator)
          .append(listeners).append(separator)
          .append(peakListeners).append(separator)
          .append(maxListeners).append(separator)
          .append(bitrate).toString();
    }
    audio.trackArtist = "";
    audio.trackAlbum = "";
    audio.trackGenre = "";
    audio.trackDescription = item.getDescription();
    audio.togglePresenterViews();
    audio.trackInfoShown = true;
    audio.cancelDialogCloseTimer();
    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }

  final Audio40988 audio;
  final AudioItem item;
}
