/*
 * Callback that receives track metadata for an Audio40991 item. It removes dialog 3, fills the
 * track-info fields from the item and the metadata, and shows dialog 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoListener2
    implements TrackInfoListener3
{

    TrackInfoListener2(Audio40991 audio40991, AudioItem audioitem)
    {
        activity = audio40991;
        item = audioitem;
    }

    @Override
    public final void onInfoReady(TrackMetadata trackmetadata)
    {
        activity.removeDialog(3);
        Audio40991.clearTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        // With null metadata the dialog still opens, showing the item's title and detail with
        // artist, album and year blank.
        if(trackmetadata != null)
        {
            activity.trackInfoArtist = trackmetadata.getArtist();
            activity.trackInfoAlbum = trackmetadata.getAlbum();
            activity.trackInfoYear = trackmetadata.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Stream text is always blank on this path, since only stream metadata fills it.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetail = item.getDetail();
        Audio40991.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio40991.clearTrackInfoTask(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    final Audio40991 activity;
    final AudioItem item;
}
