/*
 * Turns metadata read for one item into the info dialog. After removing dialog 3 and resetting the
 * fields, it takes title and description from the item and artist, album and year from the
 * metadata. It then refreshes the views and shows dialog 2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoCallback3 implements MetadataListener
{

    final Audio40983 audio;
    final AudioItem item;

	TrackInfoCallback3(Audio40983 audio, AudioItem audioItem)
    {
    	this.audio = audio;
    	item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata)
    {
        audio.removeDialog(3);
        audio.resetTrackInfo();
        audio.trackInfoTitle = item.getTitle();
        // Null metadata still opens the dialog, just with empty artist, album and year.
        if (metadata != null)
        {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.refreshTrackInfoViews();
        audio.showingTrackInfo = true;
        audio.clearTrackInfoTask();
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
