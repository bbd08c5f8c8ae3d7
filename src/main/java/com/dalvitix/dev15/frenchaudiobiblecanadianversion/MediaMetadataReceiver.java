/*
 * Fills the Audio40969 track-info fields from media metadata for one item, then replaces dialog 3
 * with dialog 2 and logs an analytics event. The title and details always come from the item, and
 * the artist, album and year come from the metadata. Unlike ErrorTrackInfoRunnable,
 * updateTrackInfoView runs after the fields are loaded.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class MediaMetadataReceiver implements TrackInfoListener3
{
	final Audio40969 audio;
	final AudioItem item;
	
	MediaMetadataReceiver(Audio40969 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onMediaMetadataReceived(TrackMetadata metadata)
	{
		audio.removeDialog(3);
		Audio40969.resetTrackInfoFields(audio);
		audio.trackInfoTitle = item.getTitle();
		// When the metadata is null, the artist, album and year are blank, and the dialog is still
		// shown.
		if (metadata != null)
		{
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum  = metadata.getAlbum();
			audio.trackInfoYear   = metadata.getYear();
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum  = "";
			audio.trackInfoYear   = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoExtra = item.getDetails();
		Audio40969.loadTrackInfoFields(audio);
		audio.showingTrackInfo = true;
		Audio40969.updateTrackInfoView(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio","Show Track Info","MediaMetadata");
	}
}
