/*
 * Callback for stream metadata of an Audio40992 item. It removes dialog 3, fills the activity's
 * track-info fields and shows dialog 2. With null or empty metadata the title is just the item's
 * title and the stream text is blank. Otherwise a non-empty current song is appended to the title,
 * and a multi-line summary of status, listener counts and bitrate is built from string resources.
 * Artist, album and year are always blanked, the detail comes from the item, and an analytics
 * event is sent.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class StreamInfoListener3
    implements StreamInfoListener4
{

    StreamInfoListener3(Audio40992 audio40992, AudioItem audioitem)
    {
        activity = audio40992;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamMetadata streammetadata)
    {
        activity.removeDialog(3);
        Audio40992.clearTrackInfoItem(activity);
        if(streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else
        {
            // Lines are joined with the platform line separator. A title plus song becomes title,
            // separator, separator, song, which leaves one blank line between them.
            String s = System.getProperty("line.separator");
            if(streammetadata.getCurrentSong().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getCurrentSong()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            String s1;
            // Any non-zero status counts as online; only 0 selects the offline text.
            if(streammetadata.getStatus() != 0)
                s1 = activity.getString(R.string.metadata_status_online);
            else
                s1 = activity.getString(R.string.metadata_status_offline);
            activity.trackInfoShoutcast = (new StringBuilder()).append(s1).append(s).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
}
)).append(s).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
    Integer.valueOf(streammetadata.getPeakListeners())
}
)).append(s).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
    Integer.valueOf(streammetadata.getMaxListeners())
}
)).append(s).append(activity.getString(R.string.metadata_bitrate, new Object[] {
    Integer.valueOf(streammetadata.getBitrate())
}
)).toString();
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDetail = item.getDetail();
        Audio40992.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio40992.clearTrackInfoTask(activity);
        // The task reference is cleared before dialog 2 is requested, so the dialog opens with no
        // task pending.
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

    final Audio40992 activity;
    final AudioItem item;
}
