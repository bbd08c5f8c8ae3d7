/*
 * Shows a title-only track-info dialog for Audio40991. It removes dialog 3, clears the pending
 * item and task, sets the title and detail from the item, blanks artist, album, year and stream
 * text, shows dialog 2 and logs an analytics event labelled as an error case.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoFallbackTask
    implements Runnable
{

    TrackInfoFallbackTask(Audio40991 audio40991, AudioItem audioitem)
    {
        activity = audio40991;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio40991.clearTrackInfoItem(activity);
        Audio40991.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetail = item.getDetail();
        Audio40991.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Audio40991 activity;
    final AudioItem item;
}
