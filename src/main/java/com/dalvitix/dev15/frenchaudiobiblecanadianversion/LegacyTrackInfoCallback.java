/*
 * Fills an Audio40989's track-info fields when metadata for one item arrives, then replaces dialog
 * 3 with dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class LegacyTrackInfoCallback implements TrackInfoListener3 {
    final Audio40989 audio;
    /**
     * The item whose title and description are shown, fixed at construction.
     */
    final AudioItem item;
    LegacyTrackInfoCallback(final Audio40989 activity, final AudioItem trackItem) {
        audio = activity;
        item = trackItem;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackMetadata trackMetadata) {
        audio.removeDialog(3);
        audio.cancelTrackInfoLoadingTimers();
        audio.trackTitle = item.getTitle();
        // Null metadata blanks artist, album and year instead of keeping stale values.
        if (trackMetadata != null) {
            audio.trackArtist = trackMetadata.getArtist();
            audio.trackAlbum = trackMetadata.getAlbum();
            audio.trackGenre = trackMetadata.getYear();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackGenre = "";
        }
        // Stream status is always cleared here, so nothing from an earlier stream report lingers
        // in the dialog.
        audio.streamStatus = "";
        audio.trackDescription = item.getDescription();
        audio.togglePresenterViews();
        audio.trackInfoShown = true;
        // Every field is assigned before showDialog(2), so that dialog sees this item's values.
        audio.cancelDialogCloseTimer();
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
