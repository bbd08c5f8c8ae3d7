/*
 * Receives stream metadata for one track of Audio40983 and fills the activity's track info fields
 * before showing dialog 2. Real metadata adds the stream name to the title and builds a five-line
 * stats block. Null or empty metadata keeps only the item title. It also clears pendingTrackItem
 * and trackInfoTask and resets the scroll position.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class StreamInfoCallback implements StreamInfoListener4 {
    final Audio40983 audioActivity;
    final AudioItem trackItem;

    StreamInfoCallback(Audio40983 audioActivity, AudioItem trackItem) {
        this.audioActivity = audioActivity;
        this.trackItem = trackItem;
    }

    @Override
    public final void onInfoLoaded(StreamMetadata metadata) {
        audioActivity.removeDialog(3);
        audioActivity.pendingTrackItem = null;
        // The empty metadata is detected by reference (!=), not by equals.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getName().length() > 0) {
                // A title T with stream name N becomes T, a blank line, then N; an empty name
                // leaves T alone.
                audioActivity.trackInfoTitle = (trackItem.getTitle() + lineSeparator + lineSeparator + metadata.getName());
            } else {
                audioActivity.trackInfoTitle = trackItem.getTitle();
            }
            // The five lines are: online or offline (a non-zero getStatus means online), current
            // and unique listeners, peak, max, and bitrate, each filled from its string resource.
            audioActivity.trackInfoShoutcast = ((metadata.getStatus() != 0 ? audioActivity.getString(R.string.metadata_status_online) : audioActivity.getString(R.string.metadata_status_offline)) + lineSeparator + audioActivity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            }) + lineSeparator + audioActivity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            }) + lineSeparator + audioActivity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            }) + lineSeparator + audioActivity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            }));
        } else {
            audioActivity.trackInfoTitle = trackItem.getTitle();
            audioActivity.trackInfoShoutcast = "";
        }
        // Stream metadata gives no artist, album or year, so these are blank on both paths.
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoDescription = trackItem.getDescription();
        // Each new info display starts scrolled to the top.
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.trackInfoTask = null;
        audioActivity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
