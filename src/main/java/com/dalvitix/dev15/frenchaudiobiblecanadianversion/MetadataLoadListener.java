/*
 * Runs when file metadata arrives. It closes dialog 3 and the progress dialog, takes the title and
 * description from the item and the artist, album and year from the result (the year is stored in
 * trackInfoGenre), and then builds and shows dialog 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Fills the track info dialog from file metadata such as artist, album and year, rather than from
 * stream statistics.
 */
final class MetadataLoadListener
    implements TrackInfoListener3 {

  MetadataLoadListener(Audio40987 a, AudioItem ayah) {
    audio = a;
    item = ayah;
  }

  @Override
  public final void onMetadataReceived(TrackMetadata result) {
	audio.removeDialog(3);
    audio.dismissProgressDialog();
    audio.trackInfoTitle = item.getTitle();
    // A null result blanks all three fields, rather than leaving values from an earlier track.
    if (result != null) {
      audio.trackInfoArtist = result.getArtist();
      audio.trackInfoAlbum = result.getAlbum();
      audio.trackInfoGenre = result.getYear();
    }
    else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoGenre = "";
    }
    // Cleared so that no stream statistics from an earlier stream lookup remain in the dialog.
    audio.trackInfoStreamStats = "";
    audio.trackInfoDescription = item.getDescription();
    audio.createTrackInfoDialog();
    audio.trackInfoShown = true;
    audio.setPlayPauseButtonState();
    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }

  final Audio40987 audio;
  final AudioItem item;
}
