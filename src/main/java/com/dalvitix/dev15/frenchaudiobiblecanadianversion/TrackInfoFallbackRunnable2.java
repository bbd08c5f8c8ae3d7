/*
 * Shows Audio40971's track info from the item alone when its metadata could not be read. It
 * removes dialog 3, clears the info task and resumes updates. It then takes the title and
 * description from the item and blanks artist, album, year and stream status. Finally it opens
 * dialog 2 and records an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40971, AudioItem

final class TrackInfoFallbackRunnable2
    implements Runnable
{

    final Audio40971 audio;
    final AudioItem item;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio40971.clearInfoTask(audio);
        Audio40971.resumeUpdates(audio);
        audio.infoName = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoStreamStatus = "";
        audio.infoDescription = item.getDescription();
        Audio40971.prepareTrackInfo(audio);
        audio.trackInfoShown = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    TrackInfoFallbackRunnable2(Audio40971 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }
}
