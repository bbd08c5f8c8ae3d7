/*
 * Builds track-info text for a stream item on an Audio40989 from loaded stream metadata. The title
 * gains the stream's current title, and a multi-line status lists online state, current, peak and
 * maximum listeners, and bitrate. Missing metadata falls back to the item title with no status.
 * Artist, album and genre are always cleared, then dialog 3 is replaced by dialog 2 and an
 * analytics event is sent.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class StreamMetadataCallback2 implements StreamInfoListener4 {
    final Audio40989 audio;
    final AudioItem item;
    StreamMetadataCallback2(final Audio40989 activity, final AudioItem trackItem) {
        audio = activity;
        item = trackItem;
    }

    @Override
    public final void onStreamMetadataLoaded(final StreamMetadata metadata) {
        audio.removeDialog(3);
        audio.cancelTrackInfoLoadingTimers();
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String newLine = System.getProperty("line.separator");
            // An empty stream title keeps the item title alone; otherwise, "Radio" and "Song"
            // become Radio, a blank line, then Song, joined with the platform line separator.
            if (metadata.getStreamTitle().length() > 0) {
                audio.trackTitle = item.getTitle() + newLine + newLine + metadata.getStreamTitle();
            } else {
                audio.trackTitle = item.getTitle();
            }
            
            // Build the status string.
            String status = metadata.getStatus() != 0 ?
                audio.getString(R.string.metadata_status_online) :
                audio.getString(R.string.metadata_status_offline);
            status += newLine;
            status = status + audio.getString(R.string.metadata_current_listeners,
                metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine;
            status = status + audio.getString(R.string.metadata_peak_listeners,
                metadata.getPeakListeners()) + newLine;
            status = status + audio.getString(R.string.metadata_max_listeners,
                metadata.getMaxListeners()) + newLine;
            // Bitrate is the last line, so the status carries no trailing separator.
            status = status + audio.getString(R.string.metadata_bitrate,
                metadata.getBitrate());
            audio.streamStatus = status;
        } else {
            // Set what little we know about the stream
            audio.trackTitle = item.getTitle();
            audio.streamStatus = "";
        }

        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.trackDescription = item.getDescription();
        audio.togglePresenterViews();
        audio.trackInfoShown = true;
        audio.cancelDialogCloseTimer();
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
