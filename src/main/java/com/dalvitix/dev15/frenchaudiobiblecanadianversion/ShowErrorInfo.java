package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Anonymous class to display the basic track info when its metadata
 * can't be read
 *
 */
final class ShowErrorInfo implements Runnable {
    /**
     * Shows the dialog with only the item's title and description when its metadata cannot be read.
     */
    final Audio40966 audio;
    final AudioItem item;

    ShowErrorInfo(Audio40966 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);  // Track info loading message
        audio.dismissTrackInfo();   // Clear the old track info contents
        // The menu is refreshed before showingTrackInfo is set, unlike the other callbacks.
        audio.refreshOptionsMenu();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.showTrackInfoDialog();
        audio.showingTrackInfo = true;
        audio.showDialog(2);    // Show Track info dialog
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
