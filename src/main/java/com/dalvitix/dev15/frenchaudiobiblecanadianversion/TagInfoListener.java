package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TagInfoListener implements TrackInfoListener3 {

    final Audio40970 activity;
    final AudioItem item;
    TagInfoListener(Audio40970 activity, AudioItem item) { this.activity = activity; this.item = item;
    }

    @Override
    public final void onMediaMetadata(TrackMetadata metadata)
    {
        // Dialog 3 is the progress dialog for the pending lookup; it is removed before the info
        // dialog opens.
        this.activity.removeDialog(3);
        this.activity.clearInfoTask();
        this.activity.infoName = this.item.getTitle();
        // Null metadata leaves the tag fields empty rather than null, so later string use needs no
        // null checks.
        if (metadata != null)
        {
            this.activity.infoArtist = metadata.getArtist();
            this.activity.infoAlbum = metadata.getAlbum();
            this.activity.infoTrackTitle = metadata.getTitle();
        }
        else
        {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoTrackTitle = "";
        }
        // File tags have no stream status, so any value from an earlier stream lookup is cleared.
        this.activity.infoStreamStatus = "";
        this.activity.infoDescription = this.item.getDescription();
        this.activity.prepareTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.resumeUpdates();
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

}
