/*
 * Builds the track-info text for a stream item on the Audio40969 screen and shows it in dialog 2
 * after removing dialog 3. Usable metadata adds the stream description to the title and builds a
 * multi-line status block; otherwise only the item's title and details remain. The artist, album
 * and year are always blank here.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class MetadataReceiver implements StreamInfoListener4
{

	final Audio40969 audio;
	final AudioItem item;
	
	MetadataReceiver(Audio40969 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(StreamMetadata result)
	{
		audio.removeDialog(3);
		Audio40969.resetTrackInfoFields(audio);
		// The empty sentinel is compared by identity, so only the object returned by
		// StreamMetadata.empty() counts as no data.
		if ( result != null && result != StreamMetadata.empty())
		{
			// A non-empty description follows the title after a blank line, joined with the
			// platform line separator.
			String breakLine = System.getProperty("line.separator");
			if (result.getDescription().length() > 0)
				audio.trackInfoTitle = item.getTitle() + breakLine + breakLine + result.getDescription();
			else
				audio.trackInfoTitle = item.getTitle();
			StringBuilder shoutcastBuilder = new StringBuilder();
			// Status 0 reads as offline and any other value as online; each following line formats
			// counts through a string resource, and the bitrate line has no trailing separator.
			shoutcastBuilder.append(result.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)).append(breakLine);
			shoutcastBuilder.append(audio.getString(R.string.metadata_current_listeners,
					new Object[] { Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getTotalListeners()) })).append(breakLine);
			shoutcastBuilder.append(audio.getString(R.string.metadata_peak_listeners,
					new Object[] { Integer.valueOf(result.getPeakListeners()) })).append(breakLine);
			shoutcastBuilder.append(audio.getString(R.string.metadata_max_listeners,
					new Object[] { Integer.valueOf(result.getMaxListeners()) })).append(breakLine);
			shoutcastBuilder.append(audio.getString(R.string.metadata_bitrate,
					new Object[] { Integer.valueOf(result.getBitrate()) }));
			audio.trackInfoShoutcast = shoutcastBuilder.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoExtra = item.getDetails();
		Audio40969.loadTrackInfoFields(audio);
		audio.showingTrackInfo = true;
		Audio40969.updateTrackInfoView(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio","Show Track Info","7.html");
	}
}
