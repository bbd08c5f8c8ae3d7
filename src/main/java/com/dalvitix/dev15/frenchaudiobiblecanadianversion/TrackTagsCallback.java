package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Shows the track-info dialog from media tags; with no tags only the title and description are
 * filled in.
 */
final class TrackTagsCallback implements TrackInfoListener3 {
	
	final Audio40986 activity;
	
	final AudioItem track;

	TrackTagsCallback(final Audio40986 activity, final AudioItem track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onTrackTags(final TrackMetadata metadata) {
		activity.removeDialog(3);

		Audio40986.resetTrackInfoFields(activity);

		// The title always comes from the playlist item, not from the tags.
		activity.trackTitle = track.getTitle();
		if (metadata != null) { 
			activity.trackArtist = metadata.getArtist();
			activity.trackAlbum = metadata.getAlbum();
			activity.trackYear = metadata.getYear();
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}
		activity.trackShoutcast = "";
		activity.trackLink = track.getDescription();

		Audio40986.bindTrackInfo(activity);
		
		activity.showingTrackInfo = true;
		
		// Show the track info dialog
		Audio40986.refreshTrackInfoViews(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
