/*
 * Receives stream metadata for an Audio40970 item and builds the track-info dialog from it. It
 * closes dialog 3, clears the pending info task, fills the activity's track fields, prepares and
 * flags the info, resumes updates, shows dialog 2 and logs an analytics event. With metadata, the
 * title gains the stream title after a blank line and a multi-line listener and bitrate block is
 * built. Without it, only the item's title and description are used.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class StreamInfoListener implements StreamInfoListener4 {

    final Audio40970 activity;
    final AudioItem item;
    StreamInfoListener(Audio40970 activity, AudioItem item) { this.activity = activity; this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata info) {
        this.activity.removeDialog(3);
        this.activity.clearInfoTask();
        // info is compared by reference with StreamMetadata.empty(), so only that exact instance
        // counts as having no data.
        if ((info != null) && (info != StreamMetadata.empty())) {
            String separator = System.getProperty("line.separator");
            if (info.getTitle().length() <= 0) {
                this.activity.trackTitle = this.item.getTitle();
            } else {
                // For example, item title A and stream title B give A, an empty line, then B.
                this.activity.trackTitle = new StringBuilder().append(this.item.getTitle()).append(separator).append(separator).append(info.getTitle()).toString();
            }
            String status;
            // A status of 0 reads as offline; any other value reads as online.
            if (info.getStatus() == 0) {
                status = this.activity.getString(R.string.metadata_status_offline);
            } else {
                status = this.activity.getString(R.string.metadata_status_online);
            }
            this.activity.trackShoutcast = new StringBuilder().append(status).append(separator).append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{ Integer.valueOf(info.getListeners()), Integer.valueOf(info.getListenerLimit()) })).append(separator).append(this.activity.getString(R.string.metadata_peak_listeners, new Object[]{ Integer.valueOf(info.getPeakListeners()) })).append(separator).append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{ Integer.valueOf(info.getMaxListeners()) })).append(separator).append(this.activity.getString(R.string.metadata_bitrate, new Object[]{ Integer.valueOf(info.getBitrate()) })).toString();
        } else {
            this.activity.trackTitle = this.item.getTitle();
            this.activity.trackShoutcast = "";
        }
        // Artist, album and year are blank on every path through this listener.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackDescription = this.item.getDescription();
        this.activity.prepareTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.resumeUpdates();
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
