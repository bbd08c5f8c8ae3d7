/*
 * Callback that, once metadata for an item arrives, removes dialog 3, clears pendingTrack, fills
 * the player's track info fields from the item and the metadata, then shows dialog 2 and logs an
 * analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class PlayerActivityMetadataCallback
  implements TrackInfoListener3
{
  final Audio40985 activity;
  final AudioItem item;

  PlayerActivityMetadataCallback(Audio40985 paramAudio40985, AudioItem paramAudioItem)
  {
    this.activity = paramAudio40985;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadataReceived(TrackMetadata paramTrackMetadata)
  {
    this.activity.removeDialog(3);
    this.activity.pendingTrack = null;
    this.activity.trackTitle = this.item.getTitle();
    // Null metadata falls back to blank artist, album and year, so no values from an earlier track
    // remain.
    if (paramTrackMetadata != null)
    {
      this.activity.trackArtist = paramTrackMetadata.getArtist();
      this.activity.trackAlbum = paramTrackMetadata.getAlbum();
      this.activity.trackYear = paramTrackMetadata.getYear();
    }
    else
    {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
    }
    this.activity.trackShoutcast = "";
    this.activity.trackDescription = this.item.getDetail();
    this.activity.scrollY = 0;
    this.activity.showingTrackInfo = true;
    // trackInfoTask is cleared before the dialog is shown, so the finished request is no longer
    // referenced.
    this.activity.trackInfoTask = null;
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
