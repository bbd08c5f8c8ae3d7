/*
 * Metadata callback that swaps dialog 3 for dialog 2. It fills the title and description from the
 * item and, when present, the artist, album and year from the metadata, then builds the text and
 * logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class Audio40979TrackInfoCallback implements TrackInfoListener3 {
  Audio40979TrackInfoCallback(Audio40979 audio, AudioItem item) { this.audio = audio; this.item = item; }
  @Override
  public final void onMetadataLoaded(TrackMetadata metadata) {
    audio.removeDialog(3);
    Audio40979.resetTrackInfo(audio);

    audio.trackInfoTitle = item.getTitle();
    // A null result still shows the dialog, with the artist, album and year left blank.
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
    Audio40979.buildTrackInfoText(audio);

    // The flag is set before showDialog(2) so that the dialog is counted as shown.
    audio.showingTrackInfo = true;
    Audio40979.refreshTrackInfoViews(audio);
    audio.showDialog(2);

    Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
  }

  final Audio40979 audio;
  final AudioItem item;
}
