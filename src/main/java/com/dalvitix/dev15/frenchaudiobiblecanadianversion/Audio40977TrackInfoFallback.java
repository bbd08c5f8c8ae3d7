/*
 * Runs when a track's metadata could not be read. It removes dialog 3, stops and resets the lookup
 * state, blanks artist, album, year and details, and takes title and path from the track. It then
 * applies the text, marks the info as showing, shows dialog 2 and logs the error label.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Fallback when metadata could not be read. It shows the info dialog with only the title and
 * description filled in.
 */
final class Audio40977TrackInfoFallback implements Runnable
{
    final Audio40977 activity;
    final AudioItem track;

    Audio40977TrackInfoFallback(Audio40977 paramAudio40977, AudioItem paramAudioItem)
    {
        this.activity = paramAudio40977;
        this.track = paramAudioItem;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        Audio40977.stopTrackInfoTask(this.activity);
        // The fields are reset here before the new values are set, whereas the metadata callback
        // resets them after applying its text.
        Audio40977.resetTrackInfoFields(this.activity);
        this.activity.title = this.track.getTitle();
        this.activity.artist = "";
        this.activity.album = "";
        this.activity.genre = "";
        this.activity.details = "";
        this.activity.filePath = this.track.getDescription();
        Audio40977.applyTrackInfoText(this.activity);
        this.activity.trackInfoShowing = true;
        this.activity.showDialog(2);
        Analytics.logEventWithLabel("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
