/*
 * Handles the tag lookup result for a track on an Audio40980 screen. It copies the item title, the
 * tags and the description into the screen's trackInfo fields, closes dialog 3 and opens dialog 2,
 * then logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Shows track info from the tags of a bundled or downloaded file.
 */
final class AudioTrackInfoListener implements TrackInfoListener3 {
    final Audio40980 activity;
    final AudioItem item;

    AudioTrackInfoListener(Audio40980 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackMetadata metadata) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;

        // Every trackInfo field is written on both branches, so no value from the track shown
        // before is left behind.
        activity.trackInfoTitle = item.getTitle();
        // No tags still show the dialog, with blank artist, album and year.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The tag path has no stream statistics, so this field is always cleared.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;

        // These are set only after all fields are filled.
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);

        Analytics.trackEventNoValue("Audio", "Show Track Info", "MediaMetadata");
    }
}
