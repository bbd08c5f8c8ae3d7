/*
 * Turns the metadata received for one track into the track-info dialog. It removes dialog 3, stops
 * the lookup task, fills the activity's title, artist, album, year and path fields, applies them
 * as text, marks the info as showing, shows dialog 2 and logs an analytics event. Title and path
 * always come from the track item, never from the metadata.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class Audio40977MetadataCallback implements TrackInfoListener3
{
    final Audio40977 activity;
    final AudioItem track;

    Audio40977MetadataCallback(Audio40977 paramAudio40977, AudioItem paramAudioItem)
    {
        this.activity = paramAudio40977;
        this.track = paramAudioItem;
    }

    @Override
    public final void onMetadataReceived(TrackMetadata paramTrackMetadata)
    {
        this.activity.removeDialog(3);
        Audio40977.stopTrackInfoTask(this.activity);
        this.activity.title = this.track.getTitle();
        // Null metadata leaves artist, album and year empty rather than null, so the text applied
        // next never holds null values.
        if (paramTrackMetadata != null)
        {
            this.activity.artist = paramTrackMetadata.getArtist();
            this.activity.album = paramTrackMetadata.getAlbum();
            // The metadata year is stored in the genre field.
            this.activity.genre = paramTrackMetadata.getYear();
        }
        else
        {
            this.activity.artist = "";
            this.activity.album = "";
            this.activity.genre = "";
        }
        this.activity.details = "";
        this.activity.filePath = this.track.getDescription();
        Audio40977.applyTrackInfoText(this.activity);
        this.activity.trackInfoShowing = true;
        Audio40977.resetTrackInfoFields(this.activity);
        this.activity.showDialog(2);
        Analytics.logEventWithLabel("Audio", "Show Track Info", "MediaMetadata");
    }
}
