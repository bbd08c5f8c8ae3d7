/*
 * Removes dialog 3 and resets the old info. It fills the title and description from the item,
 * blanks the other four fields and builds the text, then sets showingTrackInfo before opening
 * dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Fallback when metadata cannot be read; shows only the title and description.
 */
final class Audio40979ShowInfoTask implements Runnable {
  Audio40979ShowInfoTask(Audio40979 audio, AudioItem item) { this.audio = audio; this.item = item; }
  public final void run() {
    audio.removeDialog(3);
    Audio40979.resetTrackInfo(audio);
    // Here the views are refreshed before the new fields are set, while the metadata callbacks
    // refresh after building the text.
    Audio40979.refreshTrackInfoViews(audio);

    // Show whatever info is available
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    Audio40979.buildTrackInfoText(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);

    Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }

  final Audio40979 audio;
  final AudioItem item;
}
