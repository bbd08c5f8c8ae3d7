/*
 * Applies audio service broadcasts to Radio62073 while the screen plays its own playlist. State
 * changes set the play buttons, progress and title, and position changes update the time.
 * Now-playing text sets the title, and errors show their message. After any state change the list
 * adapter is told to redraw.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio62073AudioServiceReceiver extends BroadcastReceiver {
	final Radio62073 activity;

	public Radio62073AudioServiceReceiver(Radio62073 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the screen is not playing its playlist are dropped,
		// whatever their action.
		if (!this.activity.isPlayingPlaylist()) {
			return;
		}
		if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
			intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
			// valueOf throws IllegalArgumentException for an unknown state name and
			// NullPointerException for a missing one.
			switch (PlaybackState.valueOf(state)) {
			case Preparing:
				if (this.activity.audioService != null)
					this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
				this.activity.updatePlayButtons(true);
				this.activity.startProgress();
				if (this.activity.progressBar != null)
					this.activity.progressBar.setProgress(0);
				this.activity.setTimeText("0:00");
				break;
			case Stopped:
				this.activity.resetProgress();
				this.activity.updatePlayButtons(false);
				this.activity.startProgress();
				// The title is cleared only when the status text differs from the no-track string.
				if ((this.activity.statusText != null)
						&& (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
					this.activity.setTrackTitle("");
				break;
			case Playing:
				this.activity.updateNowPlaying();
				this.activity.updatePlayButtons(true);
				this.activity.startProgress();
				break;
			case Paused:
				this.activity.updatePlayButtons(false);
				this.activity.stopProgress();
				break;
			default:
				break;
			}
			// Runs after every state change so that the rows can show the new playback state.
			BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
			if (this.activity.progressBar != null) {
				// The time is updated with or without a seek bar; a missing position counts as 0.
				int position = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
				this.activity.progressBar.setProgress(position);
				this.activity.setTimeText(TimeFormatter.format(position));
			} else {
				int position = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
				this.activity.setTimeText(TimeFormatter.format(position));
			}
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
			// Empty text shows the no-track string. Text sent while stopped is blanked, unless the
			// status already shows no track.
			if ((text == null) || (text.length() == 0)) {
				text = this.activity.getString(R.string.no_track);
			} else if ((this.activity.audioService != null)
					&& (this.activity.audioService.getPlaybackState() == PlaybackState.Stopped)
					&& (this.activity.statusText != null)
					&& (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
				text = "";
			}
			this.activity.setTrackTitle(text);
		} else if (!"com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action)
				&& "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches here; a null message leaves the title as it was.
			String message = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
			if (message != null) {
				this.activity.setTrackTitle(message);
			}
		}
	}
}
