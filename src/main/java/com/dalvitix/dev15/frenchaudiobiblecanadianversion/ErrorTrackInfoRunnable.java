/*
 * Fallback after a failed track lookup on the Audio40969 screen: replaces dialog 3 with dialog 2,
 * which shows only the item's title and details with the other fields blank, and logs an analytics
 * event.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class ErrorTrackInfoRunnable implements Runnable
{
	final Audio40969 audio;
	final AudioItem item;
	
	ErrorTrackInfoRunnable(Audio40969 ao, AudioItem item) {
		this.audio  = ao;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Audio40969.resetTrackInfoFields(audio);
		Audio40969.updateTrackInfoView(audio);
		// Fields are assigned after resetTrackInfoFields and before loadTrackInfoFields, the same
		// order both metadata receivers use.
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoExtra = item.getDetails();
		Audio40969.loadTrackInfoFields(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio","Show Track Info","Error (AssetFileDescriptor)");
	}
}
