/*
 * Builds the track info for an Audio40991 activity from stream metadata. The title is the item
 * title, with the stream title added after a blank line when one is present. A multi-line status
 * block gives the online state, listener counts and bitrate. Null or empty metadata gives just the
 * item title and an empty status block. Artist, album and year are always blank before dialog 2 is
 * shown.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class MetadataInfoCallbackAlt
        implements StreamInfoListener4
{
	@Override
	public final void onMetadataReceived(StreamMetadata streammetadata) {
		activity.removeDialog(3);
		Audio40991.clearTrackInfoItem(activity);
		// The reference check against StreamMetadata.empty() sends that value down the no-data
		// branch.
		if (streammetadata != null && streammetadata != StreamMetadata.empty()) {
			String s = System.getProperty("line.separator");
			String s1;
			// Example: item title A with stream title B gives A, two line separators, then B; an
			// empty stream title gives just A.
			if (streammetadata.getStreamTitle().length() > 0)
				s1 = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getStreamTitle()).toString();
			else
				s1 = item.getTitle();
			activity.trackInfoTitle =s1;
			String s2;
			// Any nonzero status counts as online.
			if (streammetadata.getStatus() != 0)
				s2 = activity.getString(R.string.metadata_status_online);
			else
				s2 = activity.getString(R.string.metadata_status_offline);
			activity.trackInfoShoutcast = (new StringBuilder()).append(s2).append(s).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
					Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
			})).append(s).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
					Integer.valueOf(streammetadata.getPeakListeners())
			})).append(s).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
					Integer.valueOf(streammetadata.getMaxListeners())
			})).append(s).append(activity.getString(R.string.metadata_bitrate, new Object[] {
					Integer.valueOf(streammetadata.getBitrate())
			})).toString();
		} else {
			activity.trackInfoTitle =item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDetail =item.getDescription();
		Audio40991.resetTrackInfoScroll(activity);
		// The shown flag is set and the task cleared before showDialog, so a dialog cancel
		// afterwards finds no task.
		activity.showingTrackInfo = true;
		Audio40991.clearTrackInfoTask(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

	MetadataInfoCallbackAlt(Audio40991 audioactivity3, AudioItem audioitem) {
		activity = audioactivity3;
		item = audioitem;
	}

	final Audio40991 activity;
	final AudioItem item;
}
