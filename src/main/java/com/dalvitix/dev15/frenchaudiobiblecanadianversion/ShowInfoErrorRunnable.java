/*
 * Fallback on the Radio62073 screen: closes the pending-info dialog, clears the pending request
 * and fills the info fields from the AudioItem alone.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Posted when a bundled file cannot be opened; shows the dialog with only the title and
 * description.
 */
final class ShowInfoErrorRunnable implements Runnable
{
    final Radio62073 activity;
    final AudioItem item;

    ShowInfoErrorRunnable(Radio62073 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run()
    {
        activity.removeDialog(3);
        activity.pendingInfoItem = null;
        activity.trackInfoTask = null;

        activity.infoTitle = item.getTitle();
        // Fields a file's tags would supply are blanked, so values from an earlier item do not
        // show.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoShoutcast = "";
        activity.infoDescription = item.getDescription();
        // The new info starts at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);

        Analytics.trackEventDetail("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
