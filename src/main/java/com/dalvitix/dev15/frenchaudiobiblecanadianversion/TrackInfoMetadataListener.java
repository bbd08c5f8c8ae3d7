/*
 * Fills the track-info dialog from metadata read for a track. It closes progress dialog 3 and
 * stops the info task. It takes the title and description from the track and the artist, album and
 * year from the metadata. Shoutcast is cleared, the text is applied and the dialog is marked as
 * showing. It then resets the pending fields, shows dialog 2 and logs the event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoMetadataListener implements TrackInfoListener3
{
    final Audio40976 activity;
    final AudioItem track;

    TrackInfoMetadataListener(Audio40976 paramAudio40976, AudioItem paramAudioItem)
    {
        this.activity = paramAudio40976;
        this.track = paramAudioItem;
    }

    @Override
    public final void onMetadataReceived(TrackMetadata paramTrackMetadata)
    {
        this.activity.removeDialog(3);
        Audio40976.stopTrackInfoTask(this.activity);
        // The title always comes from the playlist item, never from the metadata.
        this.activity.trackInfoTitle = this.track.getTitle();
        // Null metadata leaves artist, album and year empty rather than null, so the text applied
        // next never holds null values.
        if (paramTrackMetadata != null)
        {
            this.activity.trackInfoArtist = paramTrackMetadata.getArtist();
            this.activity.trackInfoAlbum = paramTrackMetadata.getAlbum();
            this.activity.trackInfoYear = paramTrackMetadata.getYear();
        }
        else
        {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is always blank here because this path handles file metadata, not
        // streams.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.track.getDescription();
        Audio40976.applyTrackInfoText(this.activity);
        this.activity.showingTrackInfo = true;
        // The reset runs after applyTrackInfoText, so the applied text is already built when the
        // fields are reset.
        Audio40976.resetTrackInfoFields(this.activity);
        this.activity.showDialog(2);
        // The MediaMetadata label separates this success path from the error label logged when
        // reading fails.
        Analytics.logEventWithLabel("Audio", "Show Track Info", "MediaMetadata");
    }
}
