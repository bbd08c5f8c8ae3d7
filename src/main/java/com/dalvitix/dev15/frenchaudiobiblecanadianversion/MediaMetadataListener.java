/*
 * Receives media metadata for one track and shows the track info dialog. It removes dialog 3,
 * clears earlier track info state, then fills the title, artist, album, year and description
 * fields. After that it prepares the info, sets showingTrackInfo, updates the view and shows
 * dialog 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class MediaMetadataListener implements TrackInfoListener3 {
    final Audio40982 audioActivity;
    final AudioItem trackItem;

    MediaMetadataListener(Audio40982 audioActivity, AudioItem trackItem) {
        this.audioActivity = audioActivity;
        this.trackItem = trackItem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackMetadata) {
        audioActivity.removeDialog(3);
        Audio40982.clearTrackInfoState(audioActivity);
        audioActivity.trackInfoTitle = trackItem.getTitle();
        // A null result still shows the dialog, with only title and description.
        if (trackMetadata != null) {
            audioActivity.trackInfoArtist = trackMetadata.getArtist();
            audioActivity.trackInfoAlbum = trackMetadata.getAlbum();
            audioActivity.trackInfoYear = trackMetadata.getYear();
        } else {
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }
        // The shoutcast text is cleared on both paths.
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = trackItem.getDescription();
        // prepareTrackInfo runs only after every field is set.
        Audio40982.prepareTrackInfo(audioActivity);
        audioActivity.showingTrackInfo = true;
        Audio40982.updateTrackInfoView(audioActivity);
        audioActivity.showDialog(2);
        // The label records that the info came from media metadata.
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
