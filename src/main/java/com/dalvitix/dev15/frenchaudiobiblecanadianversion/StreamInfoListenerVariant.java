/*
 * Receives stream metadata for an Audio40971 item and fills the screen's info fields. It then
 * closes dialog 3, clears the info task, prepares the info, sets trackInfoShown, resumes updates
 * and shows dialog 2, logging the event. With metadata, the name gains the stream title below a
 * blank line and a status block lists listeners, the peak and maximum, and the bitrate. Without
 * it, only the item's title and description remain.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class StreamInfoListenerVariant implements StreamInfoListener4 {

    final Audio40971 activity;
    final AudioItem item;
    StreamInfoListenerVariant(Audio40971 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata info) {
        activity.removeDialog(3);
        activity.clearInfoTask();
        // Only the exact instance returned by StreamMetadata.empty() is treated as no data,
        // because the comparison is by reference.
        if (info != null && info != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // For example, item title A with stream title B gives A, then a blank line, then B; an
            // empty stream title gives plain A.
            if (info.getTitle().length() > 0) {
                activity.infoName = new StringBuilder().append(item.getTitle()).append(separator).append(separator)
                        .append(info.getTitle()).toString();
            } else {
                activity.infoName = item.getTitle();
            }

            String status;
            // Status 0 maps to the offline string; any other value maps to online.
            if (info.getStatus() == 0) {
                status = activity.getString(R.string.metadata_status_offline);
            } else {
                status = activity.getString(R.string.metadata_status_online);
            }

            activity.infoStreamStatus = new StringBuilder().append(status).append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getListeners()), Integer.valueOf(info.getListenerLimit())}))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())}))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())}))
                    .toString();
        } else {
            activity.infoName = item.getTitle();
            activity.infoStreamStatus = "";
        }

        // These three fields are always blank on this path.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoDescription = item.getDescription();
        activity.prepareTrackInfo();
        activity.trackInfoShown = true;
        activity.resumeUpdates();
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
