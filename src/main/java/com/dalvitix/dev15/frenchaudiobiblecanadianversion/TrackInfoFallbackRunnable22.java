/*
 * Shows Audio40972's track info from the item alone when its metadata could not be read. It
 * removes dialog 3, clears the pending message and track info, and fills the title and description
 * from the item with the other fields blank. It then resets the scroll, marks the info as shown
 * and opens dialog 2. Unlike PlayerTrackInfoListener, clearTrackInfo runs here before the fields
 * are filled.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40972, AudioItem

final class TrackInfoFallbackRunnable22
    implements Runnable
{

    final Audio40972 audio;
    final AudioItem item;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio40972.clearTrackInfoMessage(audio);
        Audio40972.clearTrackInfo(audio);
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoStreamStatus = "";
        audio.infoDescription = item.getDescription();
        Audio40972.resetScrollY(audio);
        audio.trackInfoShown = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    TrackInfoFallbackRunnable22(Audio40972 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }
}
