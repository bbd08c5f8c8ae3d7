/*
 * Handles the stream-status result for a live-stream item on a Radio62073 screen. It fills the
 * info fields from that result, blanks artist, album and year, then shows dialog 2 and logs a
 * Radio analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Shows track info for the live stream, with the server's status (online, listeners, bitrate) in
 * the shoutcast field.
 */
final class TrackInfoCallback5 implements StreamInfoListener4
{
    final Radio62073 activity;
    final AudioItem item;

    TrackInfoCallback5(Radio62073 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamMetadata metadata)
    {
        activity.removeDialog(3);
        activity.pendingInfoItem = null;

        // Only the exact object returned by StreamMetadata.empty() matches this reference check;
        // null or that object leave only the item title and an empty statistics text.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String nl = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                // The song title follows the item title after a blank line.
                activity.infoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            }
            else
            {
                activity.infoTitle = item.getTitle();
            }

            // Any nonzero stream status reads as online. The five lines are status, current and
            // unique listeners, peak, max and bitrate, with no trailing separator.
            activity.infoShoutcast = (metadata.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline))
                + nl + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                + nl + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                + nl + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                + nl + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        else
        {
            activity.infoTitle = item.getTitle();
            activity.infoShoutcast = "";
        }

        // Tag fields do not apply to a stream, so they are cleared to drop values from an earlier
        // track.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);

        Analytics.trackEventDetail("Radio", "Show Track Info", "7.html");
    }
}
