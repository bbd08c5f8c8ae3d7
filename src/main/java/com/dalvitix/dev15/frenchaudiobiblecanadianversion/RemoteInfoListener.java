/*
 * Handles the stream-status result for a live-stream item on an Audio40980 screen. It builds the
 * title and a multi-line statistics text from the result, blanks the tag fields, then shows dialog
 * 2 and logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Shows track info for a live stream, with the server's listener statistics in the shoutcast
 * field.
 */
final class RemoteInfoListener implements StreamInfoListener4 {
    final Audio40980 activity;
    final AudioItem item;

    RemoteInfoListener(Audio40980 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onStreamInfoLoaded(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;

        // The comparison is by reference, so only the exact object returned by
        // StreamMetadata.empty() counts as no info. Either branch still shows the dialog.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            final String nl;

            nl = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // A non-empty song title goes under the item title after an empty line: the item
                // title, a blank line, then the song.
                activity.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            }
            else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Builds five lines joined by the platform line separator, with none after the last.
            // They are online or offline (any nonzero status counts as online), current with
            // unique listeners, peak, max, and bitrate, each from a formatted string resource.
            activity.trackInfoShoutcast = (metadata.getOnlineStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)) + nl
                    + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + nl
                    + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl
                    + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl
                    + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Streams supply no tags here, so these fields are cleared of any previous track's values.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);

        Analytics.trackEventNoValue("Audio", "Show Track Info", "7.html");
    }
}
