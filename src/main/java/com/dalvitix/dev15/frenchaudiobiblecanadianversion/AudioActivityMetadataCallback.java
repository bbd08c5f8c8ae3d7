/*
 * Callback that, once metadata for an item arrives, removes dialog 3, clears the pending item,
 * fills the activity's track info fields from the item and the metadata, then shows dialog 2 and
 * logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class AudioActivityMetadataCallback
  implements TrackInfoListener3
{
  final Audio40984 activity;
  final AudioItem item;

  AudioActivityMetadataCallback(Audio40984 paramAudio40984, AudioItem paramAudioItem)
  {
    this.activity = paramAudio40984;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadataReceived(TrackMetadata paramTrackMetadata)
  {
    this.activity.removeDialog(3);
    this.activity.pendingInfoItem = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    // Null metadata falls back to blank artist, album and year, so no values from an earlier track
    // remain.
    if (paramTrackMetadata != null)
    {
      this.activity.trackInfoArtist = paramTrackMetadata.getArtist();
      this.activity.trackInfoAlbum = paramTrackMetadata.getAlbum();
      this.activity.trackInfoYear = paramTrackMetadata.getYear();
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDetail();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    // With infoTask cleared, a later cancel in AudioActivityTaskCancelListener finds no task and
    // does nothing.
    this.activity.infoTask = null;
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
