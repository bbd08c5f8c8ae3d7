/*
 * Follows the same steps as TrackInfoCallback3: reset, clear the task, fill the fields, refresh,
 * show dialog 2. Artist, album, year and the stream block are all empty, and the event is logged
 * with an error label.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Fallback when metadata could not be read: shows dialog 2 with only the title and description
 * filled in.
 */
final class TrackInfoErrorRunnable5 implements Runnable
{

    final Audio40983 audio;
    final AudioItem item;

    TrackInfoErrorRunnable5(Audio40983 audio, AudioItem audioItem)
    {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.resetTrackInfo();
        // Unlike TrackInfoCallback3, the task is cleared before the fields are filled.
        audio.clearTrackInfoTask();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.refreshTrackInfoViews();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
