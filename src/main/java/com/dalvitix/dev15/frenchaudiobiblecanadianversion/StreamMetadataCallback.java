/*
 * Fills the track-info dialog from stream metadata once it arrives. It removes dialog 3, resets
 * the fields, builds the title and a multi-line status text, binds the fields, and shows dialog 2
 * with an analytics event. Null or empty metadata still shows the dialog with just the track title
 * and description.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class StreamMetadataCallback implements StreamInfoListener4 {
	
	final Audio40986 activity;
	
	final AudioItem track;

	StreamMetadataCallback(final Audio40986 activity, final AudioItem track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onStreamMetadata(final StreamMetadata metadata) {
		activity.removeDialog(3);

		Audio40986.resetTrackInfoFields(activity);

		// The comparison with StreamMetadata.empty() is by reference, so it catches only that
		// exact instance, not other metadata with blank values.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String newline = System.getProperty("line.separator");

			// For example, title "Psalm 23" with stream title "Live" becomes "Psalm 23", two line
			// separators, then "Live". An empty stream title leaves the plain title.
			if (metadata.getStreamTitle().length() > 0) {
				activity.trackTitle = track.getTitle() + newline + newline
					+ metadata.getStreamTitle();
			} else {
				activity.trackTitle = track.getTitle();
			}

			// Five lines joined by the platform line separator: online or offline (by a nonzero
			// status), current and unique listeners, peak, max and bitrate. Each line is formatted
			// by a string resource.
			activity.trackShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 
    					? activity.getString(R.string.metadata_status_online)
	    				: activity.getString(R.string.metadata_status_offline)
					).append(newline)
					.append(activity.getString(R.string.metadata_current_listeners
						, metadata.getCurrentListeners()
						, metadata.getUniqueListeners())
					).append(newline)
					.append(activity.getString(R.string.metadata_peak_listeners
						, metadata.getPeakListeners())
					).append(newline)
					.append(activity.getString(R.string.metadata_max_listeners
						, metadata.getMaxListeners())
					).append(newline)
					.append(activity.getString(R.string.metadata_bitrate
						, metadata.getBitrate())
					)
					.toString();
		} else {
			// Even if unable to get stream metadata, we can still show some info
			activity.trackTitle = track.getTitle();
			activity.trackShoutcast = "";
		}

		// On both branches the tag fields stay blank and the description becomes the link text.
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackLink = track.getDescription();

		Audio40986.bindTrackInfo(activity);

		activity.showingTrackInfo = true;

		// Show the track info dialog
		Audio40986.refreshTrackInfoViews(activity);
		// The views are refreshed before showDialog, so the dialog opens with the new values.
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
