/*
 * Takes track metadata for an item and fills Audio40972's info fields. The title and description
 * come from the item. Artist, album and year come from the metadata, or are empty strings when it
 * is null, and stream status is cleared. It then resets the scroll position, marks the info as
 * shown, opens dialog 2 and records an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40972, AudioItem, TrackMetadata, TrackInfoListener3, 
//            PlaybackServiceAudio

final class PlayerTrackInfoListener
    implements com.dalvitix.dev15.frenchaudiobiblecanadianversion.TrackInfoListener3
{

    final Audio40972 audio;
    final AudioItem item;

    @Override
    public final void onTrackInfoLoaded(TrackMetadata metadata)
    {
        audio.removeDialog(3);
        Audio40972.clearTrackInfoMessage(audio);
        audio.infoTitle = item.getTitle();
        // Null metadata still opens the dialog, showing just the title and the description.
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
        Audio40972.resetScrollY(audio);
        audio.trackInfoShown = true;
        Audio40972.clearTrackInfo(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    PlayerTrackInfoListener(Audio40972 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }
}
