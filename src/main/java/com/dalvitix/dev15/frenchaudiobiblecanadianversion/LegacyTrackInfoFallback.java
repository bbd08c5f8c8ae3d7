/*
 * Shows track info for an item using only its title and description, with artist, album, year and
 * Shoutcast text set to empty strings. It removes dialog 3 and clears trackInfoItem and
 * trackInfoTask. It then resets the scroll offset to 0, sets showingTrackInfo, shows dialog 2 and
 * logs an analytics event labelled as an AssetFileDescriptor error.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class LegacyTrackInfoFallback implements Runnable
{
	final Audio40968 audio;
	final AudioItem item;

	LegacyTrackInfoFallback(Audio40968 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public final void run()
	{
		this.audio.removeDialog(3);
		this.audio.trackInfoItem = null;
		this.audio.trackInfoTask = null;

		this.audio.trackInfoTitle = this.item.getTitle();
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();

		this.audio.trackInfoScrollY = 0;

		this.audio.showingTrackInfo = true;

		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
