/*
 * Shows track info without metadata: removes dialog 3, clears the activity's pending item and
 * task, fills title and detail from the item with artist, album, year and shoutcast blank, resets
 * the scroll position, then shows dialog 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class Audio40992TrackInfoFallbackTask
    implements Runnable
{

    Audio40992TrackInfoFallbackTask(Audio40992 audio40992, AudioItem audioitem)
    {
        activity = audio40992;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio40992.clearTrackInfoItem(activity);
        Audio40992.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetail = item.getDetail();
        Audio40992.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Audio40992 activity;
    final AudioItem item;
}
