/*
 * Passes playback broadcasts from the audio service to the player activity it was built with, but
 * only while that activity reports it is playing its playlist. State changes set the play/pause
 * buttons, blinking, seek bar, elapsed time and title, and then ask the list adapter to redraw.
 * Position changes move the seek bar and elapsed time. Now-playing text and error broadcasts set
 * the title.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio40986AudioServiceReceiver extends BroadcastReceiver {
	final Audio40986 activity;
	
	public Audio40986AudioServiceReceiver(Audio40986 audio40986) {
		activity = audio40986;
	}

	@Override
	public void onReceive( Context context, Intent target ) {
		String action = target.getAction();
		// Every action is dropped while the activity is not playing its playlist.
		if (activity.isPlayingPlaylist()) {
			if ( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals( action ) ) {
				String state = target.getStringExtra( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE" );
				target.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so senders must always put
				// a PlaybackState name.
				PlaybackState playbackState = PlaybackState.valueOf( state );
				switch ( playbackState ) {
				// A new track is being prepared, so the title comes from the service and the bar
				// and time restart at zero.
				case Preparing:
			        if (activity.audioService != null) {
			        	activity.setTrackTitle(activity.audioService.getNowPlayingText());
			        }
			        activity.updatePlayPauseButtons(true);
			        activity.stopBlinking();
			        if (activity.seekBar != null) activity.seekBar.setProgress(0);
	            	activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					activity.resetProgress();
	            	activity.updatePlayPauseButtons(false);
	            	activity.stopBlinking();
					// After a stop the title is cleared, unless statusText already equals the
					// no-track string.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing:
					activity.syncPlaybackState();
	            	activity.updatePlayPauseButtons(true);
	            	activity.stopBlinking();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				default:
					break;
				}
				// This runs after every state change, unhandled states included. The cast means
				// any adapter that is not a BaseAdapter throws ClassCastException here.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals( action ) ) {
				if ( activity.seekBar != null ) {
					// One value feeds both the bar progress and the formatted time, so both must
					// use the same unit. A missing extra gives 0 and "0:00".
					int position = target.getIntExtra( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0 );
					activity.seekBar.setProgress( position );
					activity.setTimeCurrent( TimeFormatter.format( position ) );
				}
			} else if ( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
				String message = target.getStringExtra( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT" );
				// Example: non-empty text, with the service Stopped and a title that is not the
				// no-track string, becomes "", so the title Stopped cleared stays clear. Null or
				// empty text shows the no-track string.
				if ( message != null && message.length() != 0) {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						message = "";
					}
				} else {
					message = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(message);
			} else if ( !"com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals( action )
					&& "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals( action ) ) {
				String message = target.getStringExtra( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE" );
				if (message != null) activity.setTrackTitle( message );
			}
		}		
	}
}
