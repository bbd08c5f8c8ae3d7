package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Fills the track info dialog from the track's metadata, such as artist, album and year.
 */
final class MediaMetadataInfoCallback
        implements TrackInfoListener3
{
    @Override
    public final void onMediaMetadataReceived(TrackMetadata trackmetadata)
    {
        activity.removeDialog(3);
        Audio40990.clearTrackInfoItem(activity);
        // The description is always the item title; metadata only supplies the artist, album and
        // year fields.
        activity.infoDescription = item.getTitle();
        // With null metadata those fields become empty strings so old values are not shown.
        if(trackmetadata != null)
        {
            activity.infoArtist = trackmetadata.getArtist();
            activity.infoAlbum = trackmetadata.getAlbum();
            activity.infoGenre = trackmetadata.getYear();
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // Stats are cleared because they only apply to streams.
        activity.infoStats = "";
        activity.infoImage = item.getDescription();
        Audio40990.resetScrollPosition(activity);
        activity.infoDialogShown = true;
        Audio40990.clearCurrentTask(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    MediaMetadataInfoCallback(Audio40990 audioactivity, AudioItem audioitem)
    {
        activity = audioactivity;
        item = audioitem;
    }

    final Audio40990 activity;
    final AudioItem item;
}
