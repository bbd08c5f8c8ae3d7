/*
 * Metadata callback that replaces dialog 3 with dialog 2. It rebuilds the track info from the
 * item's title and description plus the artist, album and year read from the loaded metadata, then
 * logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class Audio40978TrackInfoListener implements TrackInfoListener3 {
  Audio40978TrackInfoListener(Audio40978 audio, AudioItem item) { this.audio = audio; this.item = item; }
  @Override
  public final void onMetadataLoaded(TrackMetadata metadata) {
    // Dialog 3 is removed and the old info reset before any field is rewritten.
    audio.removeDialog(3);
    Audio40978.resetTrackInfo(audio);

    audio.trackInfoTitle = item.getTitle();
    // A null result still shows the dialog, with the title and description but blank artist,
    // album and year.
    if (metadata != null) {
      audio.trackInfoArtist = metadata.getArtist();
      audio.trackInfoAlbum = metadata.getAlbum();
      audio.trackInfoYear = metadata.getYear();
    } else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    // The text is built only after all six fields are assigned.
    Audio40978.buildTrackInfoText(audio);

    // The flag is set before showDialog(2) so that the dialog is counted as shown.
    audio.showingTrackInfo = true;
    Audio40978.refreshTrackInfoViews(audio);
    audio.showDialog(2);

    Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
  }

  final Audio40978 audio;
  final AudioItem item;
}
