package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Fills the Audio40987 track info fields from stream metadata, then builds and shows dialog 2. A
 * missing or empty result leaves only the item title and blank stream stats. Otherwise, the song
 * title is appended to the item title, and a stats block lists server state, listeners, peak and
 * maximum listeners and bitrate, one per line. Artist, album and genre are always blanked.
 */
final class TrackInfoListener
    implements StreamInfoListener4 {

  TrackInfoListener(Audio40987 a, AudioItem ayah) {
    audio = a;
    item = ayah;
  }

  @Override
  public final void onInfoReceived(StreamMetadata result) {
	audio.removeDialog(3);
	audio.dismissProgressDialog();
    // The comparison uses == against StreamMetadata.empty(), so only a result identical to the
    // returned object takes this branch.
    if (result == null || result == StreamMetadata.empty()) {
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoStreamStats = "";
    }
    else {
      String separator = System.getProperty("line.separator");
      if (result.getSongTitle().length() > 0) {
        // Example: item title A and song title B give A, an empty line, then B.
        audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle())
            .append(separator).append(separator)
            .append(result.getSongTitle()).toString();
      }
      else {
        audio.trackInfoTitle = item.getTitle();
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
      audio.trackInfoStreamStats = (new StringBuilder())
          .append(serverStatus).append(separator)
          .append(listeners).append(separator)
          .append(peakListeners).append(separator)
          .append(maxListeners).append(separator)
          .append(bitrate).toString();
    }
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoGenre = "";
    audio.trackInfoDescription = item.getDescription();
    // The dialog is built after all fields are assigned and before the flag is set and showDialog
    // is called.
    audio.createTrackInfoDialog();
    audio.trackInfoShown = true;
    audio.setPlayPauseButtonState();
    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }

  final Audio40987 audio;
  final AudioItem item;
}
