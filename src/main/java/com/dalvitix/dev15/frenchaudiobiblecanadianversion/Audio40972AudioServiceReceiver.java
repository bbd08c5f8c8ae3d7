/*
 * Mirrors playback broadcasts from the audio service into the Audio40972 activity's controls, and
 * acts only while that activity's playlist is the one playing. The action string picks the work.
 * State changes update the play and pause buttons, the paused-time blink, the seek bar and the
 * title, then redraw the list. Position changes move the seek bar and time label, and text changes
 * and errors replace the track title. The activity passed to the constructor is changed directly
 * through its fields.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio40972AudioServiceReceiver extends BroadcastReceiver
  {

    final Audio40972 activity;

    public Audio40972AudioServiceReceiver(Audio40972 audio40972)
    {
        activity = audio40972;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        // Every action is ignored unless the activity reports its own playlist as playing, so
        // broadcasts about another playlist leave these controls untouched.
        if (activity.isPlaylistPlaying()) {
        	if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
        		// Get the playback state:
		    	String stateName = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
		    	intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
		    	// Enum.valueOf throws NullPointerException when the STATE extra is missing and
		    	// IllegalArgumentException for a name that is not a PlaybackState constant;
		    	// neither is caught here.
		    	PlaybackState playbackState = PlaybackState.valueOf(stateName);
		    	
		    	switch (playbackState) {
		    	case Preparing:
		    		// While preparing, the title comes from the bound service rather than the
		    		// intent, and is skipped if no service is bound yet.
		    		if (activity.audioService != null)
		    		{
		    			String trackTitle = activity.audioService.getNowPlayingText();
		    			activity.setTrackTitle(trackTitle);
		    		}
		    		
		    		activity.updatePlayPauseButtons(true);
		    		activity.stopTimeBlinking();
		    		
		    		if (activity.seekBar != null) {
		    			activity.seekBar.setProgress(0);
		    		}
			    	
		    		activity.updateProgressText("0:00");
		    		
		    		break;
		    	case Playing:
		        	activity.updateControls();
		        	activity.updatePlayPauseButtons(true);
		        	activity.stopTimeBlinking();
		    		
		    		break;
		    	case Paused:
		    		activity.updatePlayPauseButtons(false);
		    		activity.startTimeBlinking();
		    		
		    		break;
		    	case Stopped:
		    		// Reset the seek bar:
		    		if (activity.seekBar == null) {
		        		activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		    		}
		    		
		    		if (activity.seekBar != null) {
		    			activity.seekBar.setProgress(0);
		    		}
			    	
		    		activity.updateProgressText("0:00");
		    		activity.updatePlayPauseButtons(false);
		    		activity.stopTimeBlinking();
		    		
		    		// The title is blanked only when it is not already the no-track placeholder,
		    		// so that placeholder survives a stop.
		    		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		    			// Clear the status text:
		    			activity.setTrackTitle("");
		    		}
		    		
		    		break;
				default:
		    		break;
		    	}
		    	
		    	// Update the list view so status text is correct:
		    	BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
		    	
				// Rows are redrawn after every state change so their status text follows the new
				// state.
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
	    	} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
	    		if (activity.seekBar != null) {
		    		// Update the seek bar based on the provided position:
	    	    	int seekPosition = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
	    	    	activity.seekBar.setProgress(seekPosition);
	    	    	activity.updateProgressText(TimeFormatter.formatTime(seekPosition));
		    	}
	    	} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    		String nowPlayingText = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
	    		
	    		// Missing or empty text falls back to the no-track string; otherwise, while the
	    		// service is stopped and the title is not that placeholder, an empty title is kept
	    		// instead.
	    		if (nowPlayingText == null || nowPlayingText.length() == 0) {
	    			nowPlayingText = activity.getString(R.string.no_track);
	    		} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
	    				&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	    			// Keep the title cleared while stopped:
	    			nowPlayingText = "";
	    		}
	    		
		    	activity.setTrackTitle(nowPlayingText);
	    	} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action)) {
	    		// Nothing to do
	    	} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
	    		String error = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
				
				if (error != null) {
					activity.setTrackTitle(error);
				}
	    	}
        }
    }

    
}
