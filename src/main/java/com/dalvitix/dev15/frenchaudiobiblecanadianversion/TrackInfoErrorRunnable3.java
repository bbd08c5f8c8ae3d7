/*
 * Builds the track-info text for a track whose metadata could not be read. It closes progress
 * dialog 3, stops the info task and resets the fields. It then fills in only the title and
 * description, applies the text, marks the dialog as showing, shows dialog 2 and logs an error
 * label.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Fallback when metadata could not be read. It shows the info dialog with only the title and
 * description filled in.
 */
final class TrackInfoErrorRunnable3 implements Runnable
{
    final Audio40976 activity;
    final AudioItem track;

    TrackInfoErrorRunnable3(Audio40976 paramAudio40976, AudioItem paramAudioItem)
    {
        this.activity = paramAudio40976;
        this.track = paramAudioItem;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        Audio40976.stopTrackInfoTask(this.activity);
        // Here the reset runs before the fields are assigned, so it cannot clear the values set
        // below.
        Audio40976.resetTrackInfoFields(this.activity);
        this.activity.trackInfoTitle = this.track.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.track.getDescription();
        Audio40976.applyTrackInfoText(this.activity);
        // The flag is set before showDialog, so the cancel and click listeners later find it true
        // and clear it.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Analytics.logEventWithLabel("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
