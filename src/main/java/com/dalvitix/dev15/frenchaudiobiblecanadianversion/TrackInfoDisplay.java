/*
 * Handles the tag lookup result for a track on a Radio62073 screen. It puts the title, the tags
 * (or blanks when the result is null) and the description into the info fields, then shows dialog
 * 2 and logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Shows track info from the tags of a bundled or downloaded file.
 */
final class TrackInfoDisplay implements TrackInfoListener3
{
    final Radio62073 activity;
    final AudioItem item;

    TrackInfoDisplay(Radio62073 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackMetadata metadata)
    {
        activity.removeDialog(3);
        activity.pendingInfoItem = null;

        activity.infoTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year left empty.
        if (metadata != null)
        {
            activity.infoArtist = metadata.getArtist();
            activity.infoAlbum = metadata.getAlbum();
            activity.infoYear = metadata.getYear();
        }
        else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        // The tag path has no stream statistics to show, so this field is cleared.
        activity.infoShoutcast = "";
        activity.infoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);

        Analytics.trackEventDetail("Radio", "Show Track Info", "MediaMetadata");
    }
}
