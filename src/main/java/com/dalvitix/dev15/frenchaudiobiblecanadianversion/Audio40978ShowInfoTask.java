package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Runs when metadata cannot be read; shows the dialog with only the title and description.
 */
final class Audio40978ShowInfoTask implements Runnable {
  Audio40978ShowInfoTask(Audio40978 audio, AudioItem item) { this.audio = audio; this.item = item; }
  public final void run() {
    audio.removeDialog(3);
    Audio40978.resetTrackInfo(audio);
    // Views are refreshed here before the fields are filled, unlike the metadata callback, which
    // refreshes after.
    Audio40978.refreshTrackInfoViews(audio);

    // Show whatever info is available
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    Audio40978.buildTrackInfoText(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);

    // The label separates this path from the metadata path in the event log.
    Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }

  final Audio40978 audio;
  final AudioItem item;
}
