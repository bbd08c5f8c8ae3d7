/*
 * Runnable that fills the activity's track info fields from the item alone, with title and detail
 * set and every other field blank. Beforehand it removes dialog 3 and clears pendingInfoItem and
 * infoTask. Then it sets showingTrackInfo, shows dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class AudioActivityErrorRunnable
  implements Runnable
{
  final Audio40984 activity;
  final AudioItem item;

  AudioActivityErrorRunnable(Audio40984 paramAudio40984, AudioItem paramAudioItem)
  {
    this.activity = paramAudio40984;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.pendingInfoItem = null;
    this.activity.infoTask = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDetail();
    // Zero makes AudioActivityScrollRunnable scroll back to the top.
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
