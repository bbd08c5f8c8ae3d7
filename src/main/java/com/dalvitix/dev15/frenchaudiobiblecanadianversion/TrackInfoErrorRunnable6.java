/*
 * Fallback when track info cannot be read. It closes dialog 3 and the progress dialog, fills the
 * info fields with only the item's title and description while blanking the rest, and then shows
 * dialog 2 as usual, logging an error event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoErrorRunnable6
    implements Runnable {
  @Override
  public void run() {
	audio.removeDialog(3);
	audio.dismissProgressDialog();
    audio.setPlayPauseButtonState();
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoGenre = "";
    audio.trackInfoStreamStats = "";
    audio.trackInfoDescription = item.getDescription();
    audio.createTrackInfoDialog();
    audio.trackInfoShown = true;
    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }

  TrackInfoErrorRunnable6(Audio40987 a1, AudioItem ayah) {
    audio = a1;
    item = ayah;
  }

  final Audio40987 audio;
  final AudioItem item;
}
