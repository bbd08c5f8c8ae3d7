/*
 * Runs when metadata for an item can't be read. It removes dialog 3, stops the loading and close
 * timers and fills the Audio40989's fields from the item alone, leaving artist, album, genre and
 * status blank. It then shows dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class LegacyTrackInfoErrorTask implements Runnable {
    final Audio40989 audio;
    final AudioItem item;
    LegacyTrackInfoErrorTask(final Audio40989 activity, final AudioItem trackItem) {
        audio = activity;
        item = trackItem;
    }

    @Override
    public final void run() {
        // No metadata available; show only what the item itself provides
        audio.removeDialog(3);
        audio.cancelTrackInfoLoadingTimers();
        // Here the close timer is cancelled before the fields are set; in either order, it is
        // stopped before showDialog(2).
        audio.cancelDialogCloseTimer();
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.streamStatus = "";
        audio.trackDescription = item.getDescription();
        audio.togglePresenterViews();
        audio.trackInfoShown = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
