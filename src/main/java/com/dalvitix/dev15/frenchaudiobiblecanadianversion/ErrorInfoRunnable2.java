/*
 * Fills the Audio40990 info fields from the item alone, blanking artist, album, genre and stats,
 * then shows dialog 2 and records an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Shows the info dialog with only the title and description when the metadata lookup fails.
 */
final class ErrorInfoRunnable2
        implements Runnable
{
    @Override
    public final void run()
    {
        // Dialog 3 and the task and item references are cleared before the fields are written, so
        // a later cancel finds no task to stop.
        activity.removeDialog(3);
        Audio40990.clearTrackInfoItem(activity);
        Audio40990.clearCurrentTask(activity);
        activity.infoDescription = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoStats = "";
        activity.infoImage = item.getDescription();
        Audio40990.resetScrollPosition(activity);
        // infoDialogShown is set true here; the cancel and OK listeners set it back to false.
        activity.infoDialogShown = true;
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    ErrorInfoRunnable2(Audio40990 audioactivity, AudioItem audioitem)
    {
        activity = audioactivity;
        item = audioitem;
    }

    final Audio40990 activity;
    final AudioItem item;
}
