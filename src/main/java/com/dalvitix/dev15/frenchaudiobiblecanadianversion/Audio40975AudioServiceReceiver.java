/*
 * Turns playback-service broadcasts into screen updates for one Audio40975 activity. onReceive
 * first asks the activity whether the service is playing this screen's playlist, and it drops the
 * broadcast if not. Otherwise it branches on the action string. State changes adjust the
 * play/pause buttons, seek bar, time text and progress ticker, then refresh the list adapter.
 * Position, now-playing text and error broadcasts update the seek bar, time and title. All state
 * lives in the activity's fields, which are read and written directly through the held reference.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio40975AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and views every branch touches; it is set once in the constructor.
     */
    final Audio40975 audio;

    public Audio40975AudioServiceReceiver(Audio40975 activity) {
        audio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This is checked before the action is read, so while another playlist plays, every
        // broadcast, errors included, leaves this screen unchanged.
        boolean forThisActivity = audio.isPlayingThisPlaylist();

        if (forThisActivity) {
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                // The STATE extra must be present and must name a PlaybackState constant exactly;
                // otherwise valueOf throws and the adapter refresh below never runs.
                PlaybackState state = PlaybackState.valueOf(stateString);

                switch (state) {
                    case Preparing:
                        if (audio.audioService != null) {
                            audio.setTrackTitle(audio.audioService.getNowPlayingText());
                        }

                        audio.updatePlayPauseButtons(true);

                        // The ticker is stopped and the time view forced visible only when both
                        // exist. Paused is the only state that starts the ticker instead.
                        if (audio.progressTicker != null) {
                            if (audio.currentTimeView != null) {
                                audio.progressTicker.stop();
                                audio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }

                        audio.setCurrentTime("0:00");
                        break;

                    case Playing:
                        audio.updatePlaybackUi();
                        audio.updatePlayPauseButtons(true);

                        if (audio.progressTicker != null) {
                            if (audio.currentTimeView != null) {
                                audio.progressTicker.stop();
                                audio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case Paused:
                        audio.updatePlayPauseButtons(false);

                        if (audio.progressTicker != null) {
                            audio.progressTicker.start();
                        }
                        break;

                    case Stopped:
                        // Stopped is the only case that looks the seek bar up when the field is
                        // null. It caches the result on the activity for later position
                        // broadcasts.
                        if (audio.seekBar == null) {
                            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
                        }

                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }

                        audio.setCurrentTime("0:00");
                        audio.updatePlayPauseButtons(false);

                        if (audio.progressTicker != null) {
                            if (audio.currentTimeView != null) {
                                audio.progressTicker.stop();
                                audio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // The title is blanked only if it is not already the no-track placeholder,
                        // so the placeholder survives a stop. A null statusText leaves the title
                        // alone.
                        if ((audio.statusText != null) && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                            audio.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // This runs after every parsed state, including the default branch, so list rows
                // redraw against the new state. It assumes the adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar, the whole position broadcast is dropped, time text included. A
                // missing SEEK_POSITION extra reads as 0.
                if (audio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(seekPosition);
                    audio.setCurrentTime(TimeFormatter.format(seekPosition));
                }

            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no-track placeholder. Non-empty text is blanked
                // when the service is Stopped and the title is not the placeholder. For example,
                // text "A" while Stopped with title "A" sets "", but during Playing it sets "A".
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = audio.getString(R.string.no_track);
                } else if (audio.audioService != null) {
                    if (audio.audioService.getState() == PlaybackState.Stopped) {
                        if (audio.statusText != null) {
                            if (!audio.statusText.equals(audio.getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }

                audio.setTrackTitle(nowPlayingText);

            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
                // A broadcast without a message keeps the current title.
                if (errorText != null) {
                    audio.setTrackTitle(errorText);
                }
            }
        }
    }
}
