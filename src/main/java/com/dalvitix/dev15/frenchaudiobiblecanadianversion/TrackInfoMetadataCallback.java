/*
 * Fills the Audio40990 info dialog fields from stream metadata and shows dialog 2. The description
 * is the item title, with the stream title appended after two line separators when it is
 * non-empty. The stats text gives the online status, current and unique listeners, peak, maximum
 * and bitrate, one to a line. Null or empty metadata yields just the title and empty stats, and
 * artist, album and genre are always cleared.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoMetadataCallback
        implements StreamInfoListener4
{
    @Override
    public final void onMetadataReceived(StreamMetadata streammetadata)
    {
        // Dialog 3 and the item reference are cleared first, the same order the error path uses.
        activity.removeDialog(3);
        Audio40990.clearTrackInfoItem(activity);
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            if(streammetadata.getStreamTitle().length() > 0)
                activity.infoDescription = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getStreamTitle()).toString();
            else
                activity.infoDescription = item.getTitle();
            // A nonzero status selects the online string; status 0 selects the offline string.
            activity.infoStats = (new StringBuilder()).append(streammetadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(s).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(s).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        } else
        {
            activity.infoDescription = item.getTitle();
            activity.infoStats = "";
        }
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoImage = item.getDescription();
        Audio40990.resetScrollPosition(activity);
        // The flag is set and the task cleared before dialog 2 opens; the cancel listener checks
        // currentTask, so a cancel afterwards does nothing.
        activity.infoDialogShown = true;
        Audio40990.clearCurrentTask(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

    TrackInfoMetadataCallback(Audio40990 audioactivity, AudioItem audioitem)
    {
        activity = audioactivity;
        item = audioitem;
    }

    final Audio40990 activity;
    final AudioItem item;
}
