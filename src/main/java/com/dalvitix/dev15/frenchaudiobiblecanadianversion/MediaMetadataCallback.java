/*
 * Receives file metadata for an item and shows it in dialog 2. It first removes dialog 3 and the
 * pending message, then fills the activity's track-info fields, marks the dialog as showing and
 * logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class MediaMetadataCallback implements TrackInfoListener3 {
	final Audio40973 audio;
	final AudioItem item;
	MediaMetadataCallback(final Audio40973 audio,final AudioItem item) { this.audio = audio; this.item = item; }
	@Override
	public final void onMetadata(final TrackMetadata metadata) {
        audio.removeDialog(3);
		audio.clearTrackInfoMessage();

		audio.trackInfoTitle = item.getTitle();
		// Null metadata gives empty artist, album and year rather than null strings.
		if (metadata != null) {
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.updateTrackInfoDialog();
		audio.showingTrackInfo = true;
        audio.clearTrackInfo();
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
