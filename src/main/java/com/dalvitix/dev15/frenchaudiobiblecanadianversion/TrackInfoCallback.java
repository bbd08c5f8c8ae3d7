/*
 * Receives stream metadata for one item and fills Audio40967's track info fields before showing
 * dialog 2. With usable metadata, the title gets the current song appended after a blank line, and
 * a multi-line block is built from string resources: online or offline, listeners, peak, max and
 * bitrate. With null or the empty instance, only the item title is used and that block is blank.
 * Artist, album and year are always blanked, the scroll position is reset, and the pending item
 * and task references are cleared.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoCallback implements StreamInfoListener4 {
    final Audio40967 audio;
    final AudioItem item;

    TrackInfoCallback(Audio40967 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onStreamMetadata(StreamMetadata streamMetadata) {
        audio.removeDialog(3);  // Track info loading message
        audio.pendingTrackInfoItem = null;   // Clear the old track info contents
        // The != is a reference test, so only the exact object empty() returns counts as empty; an
        // equal but distinct instance takes the first branch.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            final String lineSep = System.getProperty("line.separator");
            // With item title "A" and song "B", the title becomes "A", a blank line, then "B",
            // using the platform line separator.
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
            audio.trackInfoShoutcast = "";
        }
        // These fields are blanked on both branches because stream metadata carries no artist,
        // album or year.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // Reset so the dialog opens at the top rather than at the previous item's scroll offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Refresh the options menu
        audio.pendingTask = null;
        // Shown only after every field is set, so the dialog reads the new values.
        audio.showDialog(2);    // Show Track info dialog
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
