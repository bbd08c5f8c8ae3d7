/*
 * Removes dialog 3, clears earlier track info state and updates the view. It then sets the title
 * and description from the item, blanks the other four fields, prepares the info and shows dialog
 * 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Failure path for reading track info: shows the dialog with title and description only.
 */
final class TrackInfoErrorRunnable4 implements Runnable {
    final Audio40982 audioActivity;
    final AudioItem trackItem;

    TrackInfoErrorRunnable4(Audio40982 audioActivity, AudioItem trackItem) {
        this.audioActivity = audioActivity;
        this.trackItem = trackItem;
    }

    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        Audio40982.clearTrackInfoState(audioActivity);
        Audio40982.updateTrackInfoView(audioActivity);
        audioActivity.trackInfoTitle = trackItem.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = trackItem.getDescription();
        // prepareTrackInfo runs only after all six fields are set.
        Audio40982.prepareTrackInfo(audioActivity);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
        // The label records that this failure path, not a metadata path, produced the dialog.
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
