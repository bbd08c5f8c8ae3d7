/*
 * Handles stream metadata received for a track. It closes progress dialog 3 and stops the info
 * task. It then fills the activity's title and details from the metadata, or from the track alone
 * when none arrived. It clears artist, album and genre, sets filePath from the track description
 * and applies the text. Finally it shows dialog 2 and logs the event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ShowStreamInfoCallback implements StreamInfoListener4
{
    final Audio40977 activity;
    final AudioItem track;

    ShowStreamInfoCallback(Audio40977 paramAudio40977, AudioItem paramAudioItem)
    {
        this.activity = paramAudio40977;
        this.track = paramAudioItem;
    }

    @Override
    public final void onStreamInfoReceived(StreamMetadata paramStreamMetadata)
    {
        this.activity.removeDialog(3);
        Audio40977.stopTrackInfoTask(this.activity);
        // Null or the shared empty metadata (compared by reference) falls back to the plain track
        // title and empty details.
        if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.empty()))
        {
            String str1 = System.getProperty("line.separator");
            // A song title is appended after a blank line; two separators give, for example,
            // "Track" then an empty line then "Song".
            if (paramStreamMetadata.getSongTitle().length() > 0)
                this.activity.title = (this.track.getTitle() + str1 + str1 + paramStreamMetadata.getSongTitle());
            else
                this.activity.title = this.track.getTitle();
            // Details form five lines: online or offline status, current and unique listeners,
            // peak listeners, maximum listeners and bitrate. Any non-zero online status counts as
            // online.
            this.activity.details = new StringBuilder()
                    .append(paramStreamMetadata.getOnlineStatus() != 0 ? this.activity.getString(R.string.metadata_status_online)
                    : this.activity.getString(R.string.metadata_status_offline)).append(str1)
                    .append(this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(paramStreamMetadata.getCurrentListeners()),
                    Integer.valueOf(paramStreamMetadata.getUniqueListeners()))).append(str1)
                    .append(this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(paramStreamMetadata.getPeakListeners()))).append(str1)
                    .append(this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(paramStreamMetadata.getMaxListeners()))).append(str1)
                    .append(this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(paramStreamMetadata.getBitrate()))).toString();
        }
        else
        {
            this.activity.title = this.track.getTitle();
            this.activity.details = "";
        }
        this.activity.artist = "";
        this.activity.album = "";
        this.activity.genre = "";
        // The file-path field holds the track description, not a location.
        this.activity.filePath = this.track.getDescription();
        Audio40977.applyTrackInfoText(this.activity);
        this.activity.trackInfoShowing = true;
        Audio40977.resetTrackInfoFields(this.activity);
        this.activity.showDialog(2);
        Analytics.logEventWithLabel("Audio", "Show Track Info", "7.html");
    }
}
