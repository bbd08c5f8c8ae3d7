/*
 * Receives tag metadata for an Audio40970 item and shows the track-info dialog. Title and
 * description come from the item, artist, album and year come from the metadata, and the stream
 * status is blanked. As with the stream listener, it first removes dialog 3 and clears the info
 * task, then shows dialog 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TagInfoListener implements TrackInfoListener3 {

    final Audio40970 activity;
    final AudioItem item;
    TagInfoListener(Audio40970 activity, AudioItem item) { this.activity = activity; this.item = item;
    }

    @Override
    public final void onMediaMetadata(TrackMetadata metadata)
    {
        this.activity.removeDialog(3);
        this.activity.clearInfoTask();
        this.activity.trackTitle = this.item.getTitle();
        // A null result leaves the three fields empty rather than null.
        if (metadata != null)
        {
            this.activity.trackArtist = metadata.getArtist();
            this.activity.trackAlbum = metadata.getAlbum();
            this.activity.trackYear = metadata.getYear();
        }
        else
        {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.getDescription();
        this.activity.prepareTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.resumeUpdates();
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

}
