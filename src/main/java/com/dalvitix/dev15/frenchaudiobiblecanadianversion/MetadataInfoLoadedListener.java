/*
 * Takes stream metadata for an item and fills Audio40972's track-info fields, then shows dialog 2.
 * With no metadata the dialog shows only the item title. Otherwise the song title is appended and
 * a multi-line status text is built from the listener counts and the bitrate. Artist, album and
 * year are blanked in both cases, the description always comes from the item, and an analytics
 * event is recorded.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40972, AudioItem, StreamMetadata, StreamInfoListener4, 
//            PlaybackServiceAudio

final class MetadataInfoLoadedListener
    implements com.dalvitix.dev15.frenchaudiobiblecanadianversion.StreamInfoListener4
{

    final Audio40972 audio;
    final AudioItem item;

    @Override
    public final void onTrackInfoLoaded(StreamMetadata metadata)
    {
        // Dialog 3 is dismissed and the pending message cleared before any fields are filled;
        // dialog 2 is shown only at the end.
        audio.removeDialog(3);
        Audio40972.clearTrackInfoMessage(audio);
        // Both null and the StreamMetadata.empty() instance count as no metadata; the comparison
        // is by reference, not by content.
        if(metadata == null || metadata == StreamMetadata.empty())
        {
            audio.infoTitle = item.getTitle();
            audio.infoStreamStatus = "";
        } else
        {
            // The platform line separator joins the parts; two of them leave a blank line between
            // the item title and the song title, e.g. "Title", an empty line, "Song".
            String s = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0)
                audio.infoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(s).append(s).append(metadata.getSongTitle()).toString();
            else
                audio.infoTitle = item.getTitle();
            String s1;
            // Any nonzero status counts as online.
            if(metadata.getStatus() != 0)
                s1 = audio.getString(R.string.metadata_status_online);
            else
                s1 = audio.getString(R.string.metadata_status_offline);
            // The result has five lines: status, current and unique listeners, peak listeners,
            // maximum listeners, and bitrate.
            audio.infoStreamStatus = (new StringBuilder(String.valueOf(s1))).append(s).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(s).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(s).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(s).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        }
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoDescription = item.getDescription();
        Audio40972.resetScrollY(audio);
        // The flag is set before showDialog; PlayerDialogOkListener2 and
        // PlayerDialogCancelListener2 set it back to false when the dialog closes.
        audio.trackInfoShown = true;
        Audio40972.clearTrackInfo(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

    MetadataInfoLoadedListener(Audio40972 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }
}
