/*
 * Fallback for a track whose file could not be opened on an Audio40980 screen. It clears the
 * pending request, fills the trackInfo fields with the item's title and description, blanks the
 * rest, then shows dialog 2 and logs an error-labelled event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Posted when a bundled file cannot be opened; shows the dialog with only the title and name.
 */
final class Handler_trackInfoError implements Runnable {
    final Audio40980 activity;
    final AudioItem item;

    Handler_trackInfoError(Audio40980 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTask = null;

        activity.trackInfoTitle = item.getTitle();
        // These are blanked so values from a previously shown track do not remain.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);

        Analytics.trackEventNoValue("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
