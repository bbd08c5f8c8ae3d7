package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Shows the info dialog with only title and description when metadata could not be read.
 */
final class TrackInfoErrorRunnable implements Runnable {
	final Audio40973 audio;
	final AudioItem item;
	TrackInfoErrorRunnable(final Audio40973 audio,final AudioItem item) { this.audio = audio; this.item = item; }
	@Override
	public final void run() {
        audio.removeDialog(3);
		audio.clearTrackInfoMessage();
        // Cleared before the fields are filled so only the title and description from this item
        // remain.
        audio.clearTrackInfo();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.updateTrackInfoDialog();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
