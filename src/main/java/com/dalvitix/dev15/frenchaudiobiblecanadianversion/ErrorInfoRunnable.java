package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Fallback when reading track info failed: shows the dialog with only the title and description.
 */
final class ErrorInfoRunnable implements Runnable {
	
	final Audio40986 activity;
	
	final AudioItem track;

	ErrorInfoRunnable(final Audio40986 activity, final AudioItem track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		Audio40986.resetTrackInfoFields(activity);

		// The views refresh before the fields are set here, unlike the metadata callbacks, which
		// set the fields first.
		Audio40986.refreshTrackInfoViews(activity);

		activity.trackTitle = track.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackShoutcast = "";
		activity.trackLink = track.getDescription();

		Audio40986.bindTrackInfo(activity);
		
		activity.showingTrackInfo = true;
		
		// Show the track info dialog
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
