/*
 * Takes track metadata for an item and fills Audio40971's info fields. The name and description
 * come from the item. Artist, album and year come from the metadata, or are blank when it is null,
 * and stream status is cleared. It then prepares the info, marks it shown, resumes updates and
 * opens dialog 2, so the order differs from TrackInfoFallbackRunnable2, where updates resume
 * before the fields are filled.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40971, AudioItem, TrackMetadata, TrackInfoListener3, 
//            PlaybackServiceAudio

final class TrackInfoLoadedListener
    implements com.dalvitix.dev15.frenchaudiobiblecanadianversion.TrackInfoListener3
{

    final Audio40971 audio;
    final AudioItem item;

    @Override
    public final void onTrackInfoLoaded(TrackMetadata metadata)
    {
        audio.removeDialog(3);
        Audio40971.clearInfoTask(audio);
        audio.infoName = item.getTitle();
        // Null metadata still opens the dialog, showing only the item's title and description.
        if(metadata != null)
        {
            audio.infoArtist = metadata.getArtist();
            audio.infoAlbum = metadata.getAlbum();
            audio.infoYear = metadata.getYear();
        } else
        {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }
        audio.infoStreamStatus = "";
        audio.infoDescription = item.getDescription();
        Audio40971.prepareTrackInfo(audio);
        audio.trackInfoShown = true;
        Audio40971.resumeUpdates(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    TrackInfoLoadedListener(Audio40971 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }
}
