/*
 * Receives stream metadata for one track of Audio40982 and shows the track info dialog. It removes
 * dialog 3 and clears earlier state. Real metadata adds the stream name to the title and builds a
 * five-line stats block, while null or empty metadata keeps only the item title. It then prepares
 * the info, sets showingTrackInfo, updates the view and shows dialog 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class StreamInfoListener2 implements StreamInfoListener4 {
    final Audio40982 audioActivity;
    final AudioItem trackItem;

    StreamInfoListener2(Audio40982 audioActivity, AudioItem trackItem) {
        this.audioActivity = audioActivity;
        this.trackItem = trackItem;
    }

    @Override
    public final void onInfoLoaded(StreamMetadata metadata) {
        audioActivity.removeDialog(3);
        Audio40982.clearTrackInfoState(audioActivity);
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
        // prepareTrackInfo runs after every field is set, and before the flag and the view update.
        Audio40982.prepareTrackInfo(audioActivity);
        audioActivity.showingTrackInfo = true;
        Audio40982.updateTrackInfoView(audioActivity);
        audioActivity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
