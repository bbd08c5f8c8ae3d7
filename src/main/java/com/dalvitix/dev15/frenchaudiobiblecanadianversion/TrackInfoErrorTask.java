/*
 * Fallback for an Audio40988 when an item's metadata can't be read. It removes dialog 3, stops the
 * loading and close timers and shows dialog 2 with only the item's title and description; artist,
 * album, genre and status are left empty. An analytics event records the error path.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoErrorTask implements Runnable {
    final Audio40988 audio;
    final AudioItem item;
    TrackInfoErrorTask(final Audio40988 activity, final AudioItem trackItem) {
        audio = activity;
        item = trackItem;
    }

    @Override
    public final void run() {
        // No metadata available; show only what the item itself provides
        audio.removeDialog(3);
        audio.cancelTrackInfoLoadingTimers();
        // The close timer is stopped before the fields are written, so it can't fire while the
        // dialog is being prepared.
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
