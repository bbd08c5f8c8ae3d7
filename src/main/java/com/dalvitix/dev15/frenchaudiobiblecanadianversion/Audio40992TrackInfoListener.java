/*
 * Turns metadata delivered for an audio item into the activity's track info fields, then shows
 * dialog 2 in place of dialog 3 and logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class Audio40992TrackInfoListener
    implements TrackInfoListener3
{

    Audio40992TrackInfoListener(Audio40992 audio40992, AudioItem audioitem)
    {
        activity = audio40992;
        item = audioitem;
    }

    @Override
    public final void onInfoReady(TrackMetadata trackmetadata)
    {
        activity.removeDialog(3);
        Audio40992.clearTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        // Null metadata blanks artist, album and year, matching the fallback task; title and
        // detail always come from the item.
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
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetail = item.getDetail();
        Audio40992.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // The task is cleared only after every field is filled and the scroll reset.
        Audio40992.clearTrackInfoTask(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    final Audio40992 activity;
    final AudioItem item;
}
