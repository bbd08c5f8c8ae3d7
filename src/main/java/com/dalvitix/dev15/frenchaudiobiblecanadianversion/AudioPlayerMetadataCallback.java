package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Anonymous class to receive callback for local media file metadata
 *
 */
final class AudioPlayerMetadataCallback implements TrackInfoListener3 {
    /**
     * Receives metadata read from a local file and shows it in the track info dialog.
     */
    final Audio40966 audio;
    final AudioItem item;

    AudioPlayerMetadataCallback(Audio40966 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackMetadata(TrackMetadata trackMetadata) {
        // Dialog 3 is removed before dialog 2 is shown so the loading message never remains behind
        // it.
        audio.removeDialog(3);  // Track info loading message
        audio.dismissTrackInfo();   // Clear the old track info contents
        // The title always comes from the item, not from the file's tags.
        audio.trackInfoTitle = item.getTitle();
        if (trackMetadata != null) {
            audio.trackInfoArtist = trackMetadata.getArtist();
            audio.trackInfoAlbum = trackMetadata.getAlbum();
            audio.trackInfoYear = trackMetadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Only streams have Shoutcast data, so it is always cleared for files.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.showTrackInfoDialog();
        audio.showingTrackInfo = true;
        // Refresh the options menu
        audio.refreshOptionsMenu();
        audio.showDialog(2);    // Show Track info dialog
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

}
