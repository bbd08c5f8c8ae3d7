/*
 * Fills an Audio40988's track-info fields from loaded metadata for one item, then replaces dialog
 * 3 with dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoCallback4 implements TrackInfoListener3 {
    final Audio40988 audio;
    /**
     * The item captured at construction; its title and description are shown, not those of
     * whatever plays later.
     */
    final AudioItem item;
    TrackInfoCallback4(final Audio40988 activity, final AudioItem trackItem) {
        audio = activity;
        item = trackItem;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackMetadata trackMetadata) {
        audio.removeDialog(3);
        audio.cancelTrackInfoLoadingTimers();
        audio.trackTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty rather than keeping the previous
        // track's values.
        if (trackMetadata != null) {
            audio.trackArtist = trackMetadata.getArtist();
            audio.trackAlbum = trackMetadata.getAlbum();
            audio.trackGenre = trackMetadata.getYear();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackGenre = "";
        }
        // The stream status is emptied on this path, so stream statistics from an earlier stream
        // don't appear.
        audio.streamStatus = "";
        audio.trackDescription = item.getDescription();
        audio.togglePresenterViews();
        audio.trackInfoShown = true;
        // All fields are set before showDialog(2), so the dialog is shown with this item's values.
        audio.cancelDialogCloseTimer();
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
