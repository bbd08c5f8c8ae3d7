/*
 * Stream-metadata callback for Audio40975. It removes dialog 3, builds the title and a five-line
 * stream status text, resets the scroll position, clears the task and shows dialog 2. Unlike the
 * Audio40973 variant, it writes itemTitle, infoDescription and the info lines.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoCallbackTwo implements StreamInfoListener4 {
	final Audio40975 audio;
	final AudioItem item;
	TrackInfoCallbackTwo(final Audio40975 audio,final AudioItem item) { this.audio = audio; this.item = item; }
	@Override
	public final void onStreamInfo(final StreamMetadata metadata) {
        audio.removeDialog(3);
		audio.clearTrackInfo();
		// Null or the shared empty instance, compared by identity, gives just the item title and
		// an empty description.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String eol = System.getProperty("line.separator");
			if (metadata.getDescription().length() > 0) {
				// Example: title "A" with stream description "B" becomes A, a blank line, then B.
				audio.itemTitle = item.getTitle() + eol + eol + metadata.getDescription();
			} else {
				audio.itemTitle = item.getTitle();
			}
			// Any non-zero status reads as online; lines are separated by the platform separator,
			// with the bitrate last.
			audio.infoDescription = new StringBuilder()
			.append((metadata.getStatus() != 0) ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)).append(eol)
			.append(audio.getString(R.string.metadata_current_listeners,metadata.getCurrentListeners(),metadata.getUniqueListeners())).append(eol)
			.append(audio.getString(R.string.metadata_peak_listeners,metadata.getPeakListeners())).append(eol)
			.append(audio.getString(R.string.metadata_max_listeners,metadata.getMaxListeners())).append(eol)
			.append(audio.getString(R.string.metadata_bitrate,metadata.getBitrate()))
			.toString();
		} else {
			audio.itemTitle = item.getTitle();
			audio.infoDescription = "";
		}		
		audio.infoLine1 = "";
		audio.infoLine2 = "";
		audio.infoLine3 = "";
		audio.infoExtra = item.getDescription();
		// The scroll position is reset before the dialog opens, so a new item starts at the top.
		audio.resetScrollPosition();
		audio.infoDialogShowing = true;
        audio.clearTrackInfoTask();
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
