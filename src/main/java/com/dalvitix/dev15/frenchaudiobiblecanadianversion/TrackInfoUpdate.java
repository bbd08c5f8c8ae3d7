/*
 * Fills Audio40967's track-info fields once the TrackMetadata has loaded, then shows dialog 2. The
 * title and description always come from the item. Artist, album and year come from the metadata,
 * or are empty strings when it is null. The Shoutcast text is always blank.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoUpdate implements TrackInfoListener3
{
	final Audio40967 audio;
	final AudioItem item;

	TrackInfoUpdate(Audio40967 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public final void onMetadataLoaded(TrackMetadata metadata)
	{
		// Dialog 3 is removed and pendingTrackInfoItem cleared before any field is written.
		// pendingTask is cleared just before showDialog.
		this.audio.removeDialog(3);
		this.audio.pendingTrackInfoItem = null;
		this.audio.trackInfoTitle = this.item.getTitle();
		if (metadata != null)
		{
			this.audio.trackInfoArtist = metadata.getArtist();
			this.audio.trackInfoAlbum = metadata.getAlbum();
			this.audio.trackInfoYear = metadata.getYear();
		}
		else
		{
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
		}

		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		// The scroll offset returns to 0, so a later scroll to trackInfoScrollY starts at the top.
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.pendingTask = null;
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
