/*
 * Builds Audio40968's track-info fields from loaded StreamMetadata and shows dialog 2. With usable
 * stream info, the title gains the song title after a blank line. trackInfoShoutcast then lists
 * online status, current and unique listeners, peak listeners, max listeners and bitrate, one per
 * line. Otherwise only the item title is used and the Shoutcast text is empty.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class StreamTrackInfoCallback implements StreamInfoListener4
{
	final Audio40968 audio;
	final AudioItem item;

	StreamTrackInfoCallback(Audio40968 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public final void onStreamInfoLoaded(StreamMetadata info)
	{
		this.audio.removeDialog(3);
		this.audio.trackInfoItem = null;
		if ((info != null) && (info != StreamMetadata.empty()))
		{
			String newLine = System.getProperty("line.separator");
			// Example: item title "Ch 1" with song "Intro" gives "Ch 1", an empty line, then
			// "Intro", joined with the platform line separator. An empty song title leaves just
			// "Ch 1".
			if (info.getSongTitle().length() > 0)
				this.audio.trackInfoTitle = (this.item.getTitle() + newLine + newLine + info.getSongTitle());
			else
				this.audio.trackInfoTitle = this.item.getTitle();

			// Any nonzero status reads as online and zero as offline. The counts and bitrate are
			// inserted through format string resources.
			this.audio.trackInfoShoutcast = ((info.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)) + newLine + this.audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()) }) + newLine + this.audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.getPeakListeners()) }) + newLine + this.audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.getMaxListeners()) }) + newLine + this.audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.getBitrate()) }));
		}
		else
		{
			this.audio.trackInfoTitle = this.item.getTitle();
			this.audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank for streams, whatever the metadata holds.
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";

		this.audio.trackInfoDescription = this.item.getDescription();
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.trackInfoTask = null;
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
