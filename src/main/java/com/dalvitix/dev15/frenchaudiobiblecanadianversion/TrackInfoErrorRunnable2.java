/*
 * Fallback when reading track metadata fails: closes dialog 3, drops the task, and shows info
 * dialog 2 with only the item's title and subtitle, leaving the other lines blank.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class TrackInfoErrorRunnable2 implements Runnable {
	final Audio40975 player;
	final AudioItem item;

	TrackInfoErrorRunnable2(final Audio40975 audio, final AudioItem item) {
		player = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.clearTrackInfo();
		player.clearTrackInfoTask();
		player.itemTitle = item.getTitle();
		player.infoLine1 = "";
		player.infoLine2 = "";
		player.infoLine3 = "";
		player.infoDescription = "";
		player.infoExtra = item.getSubtitle();
		player.resetScrollPosition();
		player.infoDialogShowing = true;
		player.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
