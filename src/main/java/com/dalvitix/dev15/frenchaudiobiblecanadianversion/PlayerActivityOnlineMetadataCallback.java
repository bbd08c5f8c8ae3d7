/*
 * Callback for stream metadata. It removes dialog 3 and clears pendingTrack. It then builds the
 * title and a multi-line status text from the stream figures, blanks the artist, album and year
 * fields, sets showingTrackInfo and shows dialog 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class PlayerActivityOnlineMetadataCallback
  implements StreamInfoListener4
{
  final Audio40985 activity;
  final AudioItem item;

  PlayerActivityOnlineMetadataCallback(Audio40985 paramAudio40985, AudioItem paramAudioItem)
  {
    this.activity = paramAudio40985;
    this.item = paramAudioItem;
  }

  @Override
  public final void onOnlineMetadataReceived(StreamMetadata paramStreamMetadata)
  {
    this.activity.removeDialog(3);
    this.activity.pendingTrack = null;
    // Null, or the shared empty instance (compared by reference), counts as no data: the title
    // alone is used and the status text is empty.
    if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.empty()))
    {
      String str1 = System.getProperty("line.separator");
      // A non-empty current song follows a blank line; for example, title "Radio" and song "Hymn"
      // give "Radio", an empty line, then "Hymn", joined with the platform line separator.
      if (paramStreamMetadata.getCurrentSong().length() > 0)
        this.activity.trackTitle = (this.item.getTitle()+str1+str1+paramStreamMetadata.getCurrentSong());
      else
        this.activity.trackTitle = this.item.getTitle();
      // The status text has five lines: online when getStatus is nonzero and offline otherwise,
      // then current and unique listeners, peak listeners, maximum listeners and bitrate, each
      // formatted by its string resource.
      this.activity.trackShoutcast = new StringBuilder()
        .append(paramStreamMetadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online)
          : this.activity.getString(R.string.metadata_status_offline)).append(str1)
        .append(this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(paramStreamMetadata.getCurrentListeners()),
          Integer.valueOf(paramStreamMetadata.getUniqueListeners()))).append(str1)
        .append(this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(paramStreamMetadata.getPeakListeners()))).append(str1)
        .append(this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(paramStreamMetadata.getMaxListeners()))).append(str1)
        .append(this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(paramStreamMetadata.getBitrate()))).toString();
    }
    else
    {
      this.activity.trackTitle = this.item.getTitle();
      this.activity.trackShoutcast = "";
    }
    // These fields are always blanked for a stream, so values from an earlier track do not remain.
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackYear = "";
    this.activity.trackDescription = this.item.getDetail();
    this.activity.scrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.trackInfoTask = null;
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }
}
