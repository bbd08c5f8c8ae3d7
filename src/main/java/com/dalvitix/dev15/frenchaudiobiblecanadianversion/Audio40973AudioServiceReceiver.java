/*
 * Mirrors playback broadcasts into the Audio40973 activity and ignores all of them unless that
 * activity's playlist is the one playing. State changes adjust the play and pause buttons, the
 * paused-time blink, the seek bar and the title through static Audio40973 helpers, then redraw the
 * list. Position changes move the seek bar and elapsed-time label, and text changes and errors
 * replace the title. The activity passed to the constructor is the only state.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * The broadcast receiver class
 */
public class Audio40973AudioServiceReceiver extends BroadcastReceiver {
	final Audio40973 activity;
	
    public Audio40973AudioServiceReceiver(Audio40973 newActivity) {
		activity = newActivity;
	}
	
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A broadcast about a playlist other than the activity's leaves its controls untouched.
		if (activity.isPlaylistPlaying()) {
			if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
		    	String stateName = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
		    	intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
		    	// Enum.valueOf throws NullPointerException when the STATE extra is absent and
		    	// IllegalArgumentException for an unknown name; neither is caught.
		    	switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					// Preparing takes the title from the bound service, shows the pause button and
					// resets the bar and clock to 0:00 for the new track.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio40973.setPlayPauseButtons(activity, true);
					Audio40973.stopBlink(activity);
		               if (activity.seekBar != null) {
			                activity.seekBar.setProgress(0);
		               }
					Audio40973.setCurrentTimeText(activity, "0:00");
					break;
		        case Stopped:
		        	Audio40973.resetSeekBar(activity);
					Audio40973.setPlayPauseButtons(activity, false);
					Audio40973.stopBlink(activity);
					// Stopping blanks the title unless it already shows the no-track placeholder.
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.no_track))) {
						activity.setTrackTitle("");
					}
		            break;
		        case Playing:
		        	// Playing refreshes the seek bar from the service before switching to the
		        	// pause button and ending the blink.
		        	Audio40973.checkPlaying();
		        	activity.updateSeekBar();
		        	Audio40973.setPlayPauseButtons(activity, true);
		        	Audio40973.stopBlink(activity);
		        	break;
		        case Paused:
		        	Audio40973.setPlayPauseButtons(activity, false);
		        	Audio40973.startBlink(activity);
		        	break;
		        default:
		        	break;
		        }
		    	// The list is redrawn after every state change so each row's status matches; a
		    	// missing adapter is skipped.
		    	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		    	if (adapter != null) {
		    		adapter.notifyDataSetChanged();
		    	}
			}
			else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
		               // One position value drives both the bar and its label; without a seek bar
		               // the update goes to checkSeekBarMissing instead.
		               if (activity.seekBar != null) {
				    	int position = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
		                activity.seekBar.setProgress(position);
						Audio40973.setCurrentTimeText(activity, Audio40973.formatTime(position));
		               }
		               else {
		            	   Audio40973.checkSeekBarMissing();
		               }
			}
			else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio40973.checkNowPlayingText();
				String text = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track string; while the service is stopped
				// and the title is not that placeholder, an empty title is kept instead.
				if ((text == null) || (text.length() == 0)) {
					text = activity.getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.no_track);
				}
				else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) &&
						(activity.statusText != null) && !activity.statusText.equals(activity.getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			}
			else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes
			}
			else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
				// An error without a message leaves the title unchanged.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
