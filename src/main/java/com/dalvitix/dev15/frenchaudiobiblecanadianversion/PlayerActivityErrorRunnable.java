/*
 * Runnable that fills the player's track info fields from the item alone, with title and detail
 * set and every other field blank. Beforehand it removes dialog 3 and clears pendingTrack and
 * trackInfoTask. It then resets scrollY, sets showingTrackInfo, shows dialog 2 and logs an
 * analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class PlayerActivityErrorRunnable
  implements Runnable
{
  final Audio40985 activity;
  final AudioItem item;

  PlayerActivityErrorRunnable(Audio40985 paramAudio40985, AudioItem paramAudioItem)
  {
    this.activity = paramAudio40985;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.pendingTrack = null;
    this.activity.trackInfoTask = null;
    this.activity.trackTitle = this.item.getTitle();
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackYear = "";
    this.activity.trackShoutcast = "";
    this.activity.trackDescription = this.item.getDetail();
    this.activity.scrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
