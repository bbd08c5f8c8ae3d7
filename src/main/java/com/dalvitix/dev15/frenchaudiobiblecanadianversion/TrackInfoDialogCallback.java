/*
 * Takes track metadata for an item on Audio40975 and stores the title, artist, album and year,
 * using blanks when the metadata is null. It puts the subtitle in infoExtra, then replaces dialog
 * 3 with info dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoDialogCallback implements TrackInfoListener3 {
	final Audio40975 player;
	final AudioItem item;

	TrackInfoDialogCallback(final Audio40975 audio, final AudioItem item) {
		player = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackMetadata meta) {
		player.removeDialog(3);
		player.clearTrackInfo();
		player.itemTitle = item.getTitle();
		if (meta != null) {
			player.infoLine1 = meta.getArtist();
			player.infoLine2 = meta.getAlbum();
			player.infoLine3 = meta.getYear();
		}
		else {
			player.infoLine1 = "";
			player.infoLine2 = "";
			player.infoLine3 = "";
		}
		player.infoDescription = "";
		player.infoExtra = item.getSubtitle();
		player.resetScrollPosition();
		player.infoDialogShowing = true;
		player.clearTrackInfoTask();
		player.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
