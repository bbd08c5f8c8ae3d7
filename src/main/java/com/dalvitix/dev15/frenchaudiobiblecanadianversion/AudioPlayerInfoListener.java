package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Anonymous class to receive callback for internet radio stream metadata
 *
 */
final class AudioPlayerInfoListener implements StreamInfoListener4 {
    /**
     * Receives the result of a stream metadata request and fills the activity's track info fields
     * before showing dialog 2.
     */
    final Audio40966 audio;
    final AudioItem item;

    AudioPlayerInfoListener(Audio40966 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onStreamMetadata(StreamMetadata streamMetadata) {
        // Dialog 3 is the loading message; it is removed first so it never sits under the info
        // dialog.
        audio.removeDialog(3);  // Track info loading message
        audio.dismissTrackInfo();   // Clear the old track info contents
        // The empty() instance is compared by identity, so only that shared object counts as "no
        // metadata".
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            final String lineSep = System.getProperty("line.separator");
            // Example: item "Radio" with song "Hymn" gives "Radio", two line separators, then
            // "Hymn".
            if (streamMetadata.getSongTitle().length() > 0) {
                // Title isn't blank...
                audio.trackInfoTitle = item.getTitle() + lineSep + lineSep + streamMetadata.getSongTitle();
            } else {
                // Use the name of the Audio
                audio.trackInfoTitle = item.getTitle();
            }
            // Set the Shoutcast-specific info
            audio.trackInfoShoutcast = (streamMetadata.getStreamStatus() != 0? audio.getString(R.string.metadata_status_online) :
                    audio.getString(R.string.metadata_status_offline))
                    + lineSep + audio.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners())
                    + lineSep + audio.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners())
                    + lineSep + audio.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners())
                    + lineSep + audio.getString(R.string.metadata_bitrate, streamMetadata.getBitrate());
        } else {
            // If we can't get the stream title, display simple title
            audio.trackInfoTitle = item.getTitle();
            // Cleared so stale listener counts from an earlier stream are never shown.
            audio.trackInfoShoutcast = "";
        }
        // Streams carry no artist, album or year, so these fields are always blanked.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.showTrackInfoDialog();
        // Set after the dialog contents are built so that the options menu refresh below sees the
        // dialog as open.
        audio.showingTrackInfo = true;
        // Refresh the options menu
        audio.refreshOptionsMenu();
        audio.showDialog(2);    // Show Track info dialog
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
