/*
 * Takes stream metadata for an item on Audio40976, fills the player's track-info fields, swaps
 * progress dialog 3 for info dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class StreamInfoDialogCallback implements StreamInfoListener4 {
	final Audio40976 player;
	final AudioItem item;

	StreamInfoDialogCallback(final Audio40976 audio, final AudioItem item) {
		player = audio;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(final StreamMetadata meta) {
		player.removeDialog(3);
		player.trackInfoItem = null;
		// With null or empty metadata, only the item title is shown and the stream text is blank.
		if (meta == null || meta == StreamMetadata.empty()) {
			player.trackInfoTitle = item.getTitle();
			player.trackInfoShoutcast = "";
		}
		else {
			final String newline = System.getProperty("line.separator");
			final String songTitle = meta.getSongTitle();
			// A song title is added after a blank line, e.g. item "Radio" and song "Hymn" give
			// "Radio", newline, newline, "Hymn".
			if (songTitle.length() > 0) { player.trackInfoTitle = item.getTitle() + newline + newline + songTitle; }
			else {
				player.trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online status (any nonzero isOnline counts as online), current
			// and total listeners, peak, maximum and bitrate.
			final StringBuilder sb = new StringBuilder()
			.append(meta.isOnline() != 0 ? player.getString(R.string.metadata_status_online) : player.getString(R.string.metadata_status_offline))
			.append(newline)
			.append(player.getString(R.string.metadata_current_listeners, Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getTotalListeners())))
			.append(newline)
			.append(player.getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners())))
			.append(newline)
			.append(player.getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners())))
			.append(newline)
			.append(player.getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate())));
			player.trackInfoShoutcast = sb.toString();
		}
		// Streams have no artist, album or year, so these are blanked, and the description takes
		// the item subtitle.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoDescription = item.getSubtitle();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.trackInfoTask = null;
		player.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
