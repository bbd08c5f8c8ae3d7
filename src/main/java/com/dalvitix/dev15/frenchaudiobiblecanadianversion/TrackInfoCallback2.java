/*
 * Receives stream metadata for an item and shows it in dialog 2 after removing dialog 3. When
 * metadata is present, the stream description is appended to the title and a five-line status
 * block is built: online state, listeners, peak, maximum and bitrate. Otherwise only the item
 * title is used.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoCallback2 implements StreamInfoListener4 {
	final Audio40973 audio;
	final AudioItem item;
	TrackInfoCallback2(final Audio40973 audio,final AudioItem item) { this.audio = audio; this.item = item; }
	@Override
	public final void onStreamInfo(final StreamMetadata metadata) {
        audio.removeDialog(3);
		audio.clearTrackInfoMessage();
		// The shared empty instance is compared by identity and handled the same as null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String eol = System.getProperty("line.separator");
			if (metadata.getDescription().length() > 0) {
				// Example: title "A" with description "B" gives A, a blank line, then B.
				audio.trackInfoTitle = item.getTitle() + eol + eol + metadata.getDescription();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// Any non-zero status counts as online; the lines are joined by the platform line
			// separator, with none after the bitrate.
			audio.trackInfoShoutcast = new StringBuilder()
			.append((metadata.getStatus() != 0) ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)).append(eol)
			.append(audio.getString(R.string.metadata_current_listeners,metadata.getCurrentListeners(),metadata.getUniqueListeners())).append(eol)
			.append(audio.getString(R.string.metadata_peak_listeners,metadata.getPeakListeners())).append(eol)
			.append(audio.getString(R.string.metadata_max_listeners,metadata.getMaxListeners())).append(eol)
			.append(audio.getString(R.string.metadata_bitrate,metadata.getBitrate()))
			.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}		
		// Artist, album and year are always blank here; the stream details go in
		// trackInfoShoutcast.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		audio.updateTrackInfoDialog();
		audio.showingTrackInfo = true;
        audio.clearTrackInfo();
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
