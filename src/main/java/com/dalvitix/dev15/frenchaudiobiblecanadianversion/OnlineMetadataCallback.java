/*
 * Receives stream metadata for one audio item, fills the owner's track info fields, and swaps
 * dialog 3 for dialog 2. With no metadata, the title is the item title and the stream block is
 * empty. Otherwise the song title is appended after a blank line, and a multi-line status block is
 * built from string resources. Artist, album and year are blanked in both cases, and the
 * description always comes from the item.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class OnlineMetadataCallback implements StreamInfoListener4
{

	final Audio40984 audio;
	/**
	 * The item the lookup was made for; its title and description feed the dialog.
	 */
	final AudioItem item;

    OnlineMetadataCallback(Audio40984 audio, AudioItem audioItem)
    {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void onOnlineInfo(StreamMetadata info)
    {
        audio.removeDialog(3);
        audio.pendingInfoItem = null;
        // Both null and the shared empty instance count as no data; the check against empty()
        // compares by identity.
        if (info == null || info == StreamMetadata.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // An empty song title leaves just the item title; otherwise a title T and a song S
            // become T, a blank line, then S.
            if (info.getSongTitle().length() > 0)
            {
                audio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else
            {
                audio.trackInfoTitle = item.getTitle();
            }
            int statusRes;
            String status;
            // Any non-zero status code is shown as online, and zero as offline.
            if (info.getStatus() != 0)
            {
                statusRes = R.string.metadata_status_online;
            } else
            {
                statusRes = R.string.metadata_status_offline;
            }
            status = audio.getString(statusRes);
            int currentListeners = info.getCurrentListeners();
            int listenerLimit = info.getListenerLimit();
            int peakListeners = info.getPeakListeners();
            int maxListeners = info.getMaxListeners();
            // Five lines joined by the platform separator: status, current listeners out of the
            // limit, peak, max, and bitrate, each taken from a formatted string resource.
            audio.trackInfoShoutcast = (new StringBuilder()).append(status).append(separator).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(currentListeners), Integer.valueOf(listenerLimit)
            })).append(separator).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(peakListeners)
            })).append(separator).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(maxListeners)
            })).append(separator).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(info.getBitrate())
            })).toString();
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // Reset so the info text starts at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The finished lookup is dropped before the dialog is shown.
        audio.infoTask = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
