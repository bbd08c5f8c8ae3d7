/*
 * Shows one fixed audio playlist and drives the shared AudioService from it, mirroring the
 * service's state in a seek bar, play/pause buttons, time labels and a title line. The playlist is
 * either built at once from resource arrays or, when expandable, requested from
 * Audio40969_PlaylistManager. The manager's broadcasts, like the service's, reach receivers
 * registered in onStart and removed in onStop. Shuffle and repeat modes live in a shared
 * preferences file and are pushed into both the local playlist and the service's. onStart binds
 * the service, and onStop unbinds it and drops cached views, so those fields are rebuilt on each
 * start.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio40969 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Only read through getSavedPosition(), which returns it unchanged.
	 */
	private static boolean showTrackNumbers = true;
	
	/**
	 * Decides in onCreate whether the action bar uses home-up for the "list" screen.
	 */
	private static HomeUpChecker actionBarStyler = new HomeUpChecker();

    /**
     * -1 means not yet resolved; onCreate fills it from ThemeHelper, and it also names the theme
     * in share text when no track text exists.
     */
    int themeId = -1;
    
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Both connections are made in the constructor. audioConnection is the one passed to
	 * bindService in onStart and playTrack, and to unbindService in onStop.
	 */
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	
	// Reused feedback toast:
	private Toast toast = null;
	
	// State management:
	boolean serviceBound = false;
	/**
	 * Set once a bind has been requested but serviceBound may not be true yet, so onStart doesn't
	 * bind twice; onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;
	/**
	 * Feature switches: each one gates both adding the matching context-menu entry and acting on
	 * it in onContextItemSelected. With these defaults only Share is offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Controls whether the options menu keeps the Share action and its ShareActionProvider.
	 */
	private boolean shareMenuEnabled = true;
	boolean hasPendingSave = false;
	/**
	 * When true, the next updateList call that finds both a playlist and a service may start track
	 * 0, and then clears the flag; onCreate sets it false.
	 */
	boolean startPlaybackPending;
	
	// Track info dialog state:
	boolean showingTrackInfo;
	/**
	 * The track info fields are saved and restored under the keys used in onSaveInstanceState and
	 * onCreate, and onPrepareDialog renders them for dialog 2.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoExtra;
	String trackInfoShoutcast;
	/**
	 * Item whose info dialog 3 loads. If it is present after recreation, onCreate loads the saved
	 * playlist with a max age of 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Scroll offset of the track info text, taken from the scroll view only while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
	/**
	 * Kept in step by setTrackTitle; the receivers compare it with the no_track string.
	 */
	String statusText; // Current "Now playing" text
	/**
	 * Refresh action item; it is null until onCreateOptionsMenu runs, and null when the refresh
	 * action was removed.
	 */
	private MenuItem refreshItem;
	/**
	 * True while a spinner was asked for before refreshItem existed; onCreateOptionsMenu then
	 * shows it.
	 */
	private boolean refreshProgressShown;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh action.
	 */
	private boolean needRefreshAction;
	/**
	 * Set from Playlist.isExpandable in onCreate. Only an expandable playlist is reloaded in
	 * onRestart and saved in onStop.
	 */
	private boolean playlistExpandable;
	
	// Offset added to list positions to get track indexes:
	private int listOffset;
	
	/**
	 * Posts track info error runnables from onPrepareDialog onto the thread that created the
	 * activity.
	 */
	private final Handler handler = new Handler();
	
	// Background tasks:
	private ServiceCacheRefreshTask infoTask;
	/**
	 * Only cleared, by clearCacheBinding.
	 */
	RingtoneTask playlistRequest;
	/**
	 * Loader task started for dialog 3; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	
	// User-interface components:
	SeekBar seekBar;
	/**
	 * Found lazily by setCurrentTime and then kept; onStop doesn't reset it, unlike seekBar and
	 * trackTitleView.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View trackInfoView;
	
	// Broadcast receiver to receive updates from audio playback service:
	private Audio40969AudioServiceReceiver audioServiceReceiver;
	// Broadcast receiver for results of setting ringtone/alarm/notification sound:
	private Audio40969SetRingtoneReceiver setRingtoneReceiver;
	// Broadcast receiver to get updates from playlist manager:
    private Audio40969PlaylistManagerReceiver playlistManagerReceiver;
	
	// Data used to create this UI:
	Playlist playlist;
    
    // Audio playback service:
    AudioService audioService;
    // Cache control service:
    AudioCacheService audioCacheService;
    
    boolean cacheBound = false;
    
    // Display rotation at creation:
    private int displayRotation = -1;

    /**
     * Blinks the elapsed time: startTimeBlinking starts the ticker and stopTimeBlinking stops it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkIndicatorRunnable(this));
   
    /**
     * Posted on the seek bar with a one-second delay when refreshSeekBar sees the service playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);
    
    /**
     * List scroll state. onSaveInstanceState writes it, onRestoreInstanceState reads it back, and
     * onResume applies it and clears it.
     */
    private Parcelable listState;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    
	/**
	 * Both connections take this instance and must exist before onStart binds.
	 */
	public Audio40969() {
        audioConnection = new PlaybackServiceConnection2(this);
        cacheConnection = new CacheServiceConnection2(this);
	}
	
    
	/**
	 * Builds share text for an item: "title (artist, album, year) reference", wrapped in
	 * listening_to, leaving out empty parts and leaving out the parentheses when all three are
	 * empty. Example: title "T", no artist, album "B", year "Y" and reference "R" give "T (B, Y)
	 * R". With an empty title only the reference is used, and a null item wraps an empty string.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlayingText = "";
		
		if (item != null) {
			String title = item.getTitle();
		    
		    if (title != null && title.length() > 0) {
		    	// Build status text (format is <track> (<artist>, <album>, <year>) <reference>):
		    	String artist = item.getArtist();
		    	String album = item.getAlbum();
		    	String year = item.getYear();
		    	
		    	boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				
				// Parentheses are added only when at least one of artist, album or year is
				// present; otherwise the bare title is used.
				if (haveArtist || haveAlbum || haveYear) {
					nowPlayingText = title;
					
					// Add artist, album, and year:
					if (haveArtist) {
						nowPlayingText += " (" + artist;
						
						if (haveAlbum) {
							nowPlayingText += ", " + album;
						}
						
						if (haveYear) {
							nowPlayingText += ", " + year;
						}
						
						nowPlayingText += ")";
					} else if (haveAlbum) {
						nowPlayingText += " (" + album;
						
						if (haveYear) {
							nowPlayingText += ", " + year;
						}
						
						nowPlayingText += ")";
					} else if (haveYear) {
						nowPlayingText += " (" + year + ")";
					}
				} else {
					nowPlayingText += title;
				}
				
				// Append the audio reference if present:
		        if (item.hasReference()) {
		        	if (nowPlayingText.length() > 0) {
		        		nowPlayingText += " ";
		        	}
		        	
		        	nowPlayingText += item.getReference();
		        }
		    } else {
		    	// Fall back to the reference:
		    	String ref = item.getReference();
		        
		        // With no title, getReference is used without the hasReference check; a null or
		        // empty reference leaves the text empty.
		        if (ref != null && ref.length() > 0) {
		        	nowPlayingText = item.getReference();
		        }
		    }
	    }
		
		// The built text is the only format argument of the listening_to string.
		return getString(R.string.listening_to, nowPlayingText);
	}
	
    /**
     * Checks, in this order, that external storage is mounted, that a playlist exists, that the
     * index is valid and its item known, that the item is not a live stream, and, for ringtones,
     * that the device has telephony. Any failed check shows a long toast. On success it only
     * starts SetRingtoneService, whose result comes back as a broadcast.
     */
    private void setAsSound(int trackIndex, int soundType) {
		// Set as ringtone/alarm/notification sound
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
	    	
	    	if (playlist != null) {
		    	if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
		
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// getSoundTypeName throws for types other than ringtone, notification and
						// alarm, and only those three are passed to this method.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist's audio folder and the sound type travel to the
						// service as extras.
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
						serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(serviceIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
	    } else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
	    }
	}
    
    /**
     * Asks the playlist manager service to load the saved playlist file. Callers pass a max age of
     * 86400000 ms (24 hours) or 0.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent serviceIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.action.LOAD", null, this, Audio40969_PlaylistManager.class);
		serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40969_playlist.json");
		serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		
		startService(serviceIntent);
    }
    
	/**
	 * Creates the PlaylistAdapter on first use and afterwards only hands it the current playlist.
	 * It then restores the scroll saved by savePlaybackState and, if startPlaybackPending is set,
	 * may start track 0. A null listView does nothing.
	 */
	void updateList(ListView listView) {
		// Update the file list UI (in case anything changed, e.g. extra track,
		//  different track name, etc.).
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			
	        if (listAdapter == null) {
		        PlaylistAdapter newListAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio40969);
				setListAdapter(newListAdapter);
		    } else {
		    	// Any existing adapter is taken to be the PlaylistAdapter set above.
		    	PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
		    	
		    	if (playlistAdapter != null) {
		    		playlistAdapter.setPlaylist(playlist);
		    	}
		    }
			
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			
			if (settings != null) {
				// Restore the current scroll position:
		    	int listIndex = settings.getInt("listIndex", 0);
		    	int listTop = settings.getInt("listTop", 0);
		    	getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if (startPlaybackPending && playlist != null && audioService != null) {
				boolean sameAsService = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// Starts track 0 only when the service is idle, or active on another playlist, so
				// it never interrupts this one.
				if (audioService.isIdle() || (audioService.isActive() && !sameAsService)) {
					playTrack(0);
				}
				
				// Cleared whether or not playback started, so the request is used up once.
				startPlaybackPending = false;
			}
 		}
	}
    
    /**
     * Values other than SEQUENTIAL and SHUFFLE show the shuffle-off icon; a layout without the
     * indicator is skipped.
     */
    private void updateShuffleIndicator(PlayOrder shuffleMode) {
    	ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
            	shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            	break;
            }
        }
    }
    
    /**
     * Applies a play order to the local playlist and to the service's, then stores it under
     * PLAYLIST_MODE and shows the message; menu paths pass null and change the mode silently.
     * Switching to SHUFFLE shuffles the local playlist first. The service's list is shuffled only
     * when there is no local playlist or hasSameOrder reports a different order, so a list that
     * already has the new local order isn't shuffled a second time.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String feedbackMessage) {
    	Playlist audioPlaylist = null;
    	
    	if (playlist != null) {
    		playlist.setPlayOrder(shuffleMode);
    		
    		if (shuffleMode == PlayOrder.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
    	
    	if (audioService != null) {
    		audioPlaylist = audioService.getPlaylist();
    	}
    	
    	if (audioPlaylist != null) {
    		audioPlaylist.setPlayOrder(shuffleMode);
    		
    		if ((shuffleMode == PlayOrder.SHUFFLE) && (playlist == null || !audioPlaylist.hasSameOrder(playlist))) {
    			audioPlaylist.shuffle();
    		}
    	}
    	
    	// Update the indicator:
    	updateShuffleIndicator(shuffleMode);
	    
	    // Store the current value in preferences:
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", 0);
		
		// The same file and keys are read back by getShuffleMode and getRepeatMode; commit writes
		// before it returns.
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		
		// Show the provided feedback message:
    	if (feedbackMessage != null && feedbackMessage.length() > 0) {
    		showToast(feedbackMessage);
    	}
    }
    
    /**
     * OFF, ONE_TRACK and ALL_TRACKS get their own icons; any other value shows repeat-off.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
    	ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        
        if (repeatIndicator != null) {
            switch (repeatMode)
        	{
        	case OFF:
        		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
        	case ONE_TRACK:
        		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
    			break;
        	case ALL_TRACKS:
        		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
    			break;
        	default:
        		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
        	}
        }
    }
    
    /**
     * Sets the mode on the service first, then on the local playlist, then updates the icon,
     * stores REPEAT_MODE and shows the message unless it is null or empty. Either target may be
     * missing, and the preference is still written.
     */
    private void setRepeatMode(RepeatMode repeatMode, String feedbackMessage) {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	
    	// Update the indicator:
    	updateRepeatIndicator(repeatMode);
	    
	    // Store the current value in preferences:
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", 0);
		
		// Stored under the key getRepeatMode reads.
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		// Show the provided feedback message:
    	if (feedbackMessage != null && feedbackMessage.length() > 0) {
    		showToast(feedbackMessage);
    	}
    }
    
    /**
     * One Toast is created lazily and reused, so rapid changes replace its text instead of queuing
     * separate toasts. Null or empty text shows nothing.
     */
    private void showToast(String feedbackMessage) {
		// Displays a feedback toast for the user:
		if (feedbackMessage != null && feedbackMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				// Change text and display it:
				toast.setText(feedbackMessage);
				toast.show();
			}
		}
	}

    /**
     * Exactly one of play and pause ends up visible: pause only when isPlaying is true and this
     * playlist is the one the service holds. Example: a paused service, or another playlist
     * playing, both show play. Buttons onCreate didn't find are looked up here.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
		// If this playlist is playing, show the pause button.  Otherwise, show the play button.
    	boolean showPauseButton = (isPlaying && isPlaylistPlaying());
    	
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        
        if (playButton != null) {
            if (showPauseButton) {
            	playButton.setVisibility(View.GONE);
            } else {
            	playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        
        if (pauseButton != null) {
            if (showPauseButton) {
            	pauseButton.setVisibility(View.VISIBLE);
            } else {
            	pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * False unless the cache service is bound and the reference is non-empty; then it tests
     * whether the file at the cache service's path for that reference exists.
     */
    boolean isTrackCached(String reference) {
    	// Checks whether the cached copy of the track exists on disk:
    	return audioCacheService != null && reference != null && reference.length() > 0
    			&& new File(audioCacheService.getCachedFilePath(reference)).exists();
    }
    
    /**
     * Looks up the total-time label on first use and ignores the call if the layout has none.
     */
    private void setTotalTime(String totalTimeText)
    {
    	if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(totalTimeText);
		}
    }

    /**
     * Marks the index as current. Then, only when the adapter has an item there and the service is
     * bound, it hands this playlist to the service with player type 0 and auto-resume off, and
     * starts the service's play action with TRACK_INDEX. trackTitleView is cleared so that the
     * next refreshSeekBar pulls the title from the service again. Without a bound service only the
     * playlist's current index changes.
     */
    private void playTrack(int trackIndex)
    {
    	// Update the current index of the playlist since we are playing this file
    	if (playlist != null) {
    		// The index is recorded even when nothing plays, so the play button later starts from
    		// it.
    		playlist.setCurrentIndex(trackIndex);
		}
        
    	Intent serviceIntent = null;
        // The adapter must already be set; the track index is used directly as an adapter
        // position.
        AudioItem track = (AudioItem)getListAdapter().getItem(trackIndex);
        
        if (track != null && audioService != null) {
        	// Handing over the whole playlist moves the service off any other playlist it held.
        	audioService.setPlaylist(playlist);
        	audioService.setPlayerType(0);
        	audioService.setAutoResume(false);
        	
        	String action = audioService.getPlayAction();
        	serviceIntent = new Intent(action, null, this, audioService.getClass());
        	serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", trackIndex);
        	
        	startService(serviceIntent);
        	
        	// Force the title display to be looked up again:
        	trackTitleView = null;
        	
	        // If the connection isn't up yet, the same intent is used to bind, and bindRequested
	        // stops onStart from binding a second time.
	        if (!serviceBound) {
	        	// The seek bar refresh will happen when binding occurs:
	            bindRequested = true;
	            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
	        } else {
	        	refreshSeekBar();
	        }
        }
    }
    
    /**
     * Moves the service onto newPlaylist while keeping its position. When the service's list isn't
     * this activity's playlist but is the same playlist as newPlaylist, the current track is found
     * again in newPlaylist. Example: the service's index is 4, but its current item now sits at 7
     * in newPlaylist, so newPlaylist's index becomes 7. A service on a different playlist is left
     * untouched. With no service playlist, newPlaylist is handed over with no position or state
     * copied.
     */
    static void syncPlaylist(Audio40969 audio, Playlist newPlaylist) {
    	// Carries the service's playback position and state over to the new playlist, then hands it to the service:
    	if (audio.audioService != null && newPlaylist != null) {
    		Playlist servicePlaylist = audio.audioService.getPlaylist();
    		
    		if (servicePlaylist != null) {
    			Playlist.prepareMerge();
    			
    			// If the service already holds audio.playlist, no index is carried over; only the
    			// state below is copied.
    			if (!servicePlaylist.isSameAs(audio.playlist)) {
    				// Returning here skips setPlaylist, so a service on another playlist keeps it.
    				if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				
    				int trackIndex = servicePlaylist.getCurrentIndex();
    				
    				// The stored index is trusted only if it isn't -1 and still points at the
    				// service's current item. Otherwise the item is searched for by identity, then
    				// by reference.
    				if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audio.audioService.getCurrentItem())) {
    					AudioItem currentItem = audio.audioService.getCurrentItem();
    					
    					if (currentItem != null) {
    						trackIndex = newPlaylist.indexOfItem(currentItem);
    						
    						if (trackIndex == -1) {
    							trackIndex = newPlaylist.indexOfReference(currentItem.getReference());
    						}
    					} else {
    						trackIndex = -1;
    					}
    				}
    				
    				// An index of -1, or one out of range, leaves newPlaylist's current index as
    				// it was.
    				if (newPlaylist.isValidIndex(trackIndex)) {
    					newPlaylist.setCurrentIndex(trackIndex);
    				}
    			}
    			
    			// The service's playback state is copied into the new playlist.
    			newPlaylist.setPlayerState(audio.audioService.getState());
    		}
    		
    		audio.audioService.setPlaylist(newPlaylist);
    		audio.audioService.setPlayerType(0);
    	}
    }
    
    /**
     * Returns the localized name for a RingtoneManager type; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
    	String soundName = "";
    	
    	switch (soundType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		soundName = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		soundName = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		soundName = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + soundType);
    	}
    	
    	return soundName;
    }
    
	/**
	 * Ignores the call when the layout has no elapsed-time view.
	 */
	void setCurrentTime(String currentTimeText)
	{
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(currentTimeText);
		}
	}
    
    /**
     * statusText is updated before the view lookup, so instance state and the receivers still get
     * the text when no title view exists.
     */
    final void setTrackTitle(String titleText)
    {
    	statusText = titleText;
    	
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	
    	if (trackTitleView != null) {
    		trackTitleView.setText(titleText);
    	}
    }
    
    /**
     * Builds a playlist with the fixed id, the current play order and repeat mode and this class
     * as owner, but no resources set. It stores that playlist as the manager's current one, then
     * starts the EXPAND action with the four resource array ids and asks for a save afterwards.
     * The spinner stays until hideRefreshSpinner is called. If the builder returns null, a toast
     * is shown and the existing list is refreshed.
     */
    final void expandPlaylist() {
    	// Passes data to playlist manager to have it expand this playlist.
		Intent serviceIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio40969_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
	        .setId("Audio40969/playlist_351358_214224_40969")
	        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
	        .setPlayOrder(getShuffleMode())
	        .setRepeatMode(getRepeatMode())
	        .setOwner(getClass().getName())
	        .build();
		
		if (newPlaylist != null) {
			// Stored before startService, so it is already the manager's current playlist when the
			// request is handled.
			Audio40969_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", R.array.Audio40969_track_files);
			serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio40969_track_titles);
			serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio40969_track_descriptions);
			serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio40969_track_types);
			
			// Tell it what to call the saved playlist:
			serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40969_playlist.json");
				
	        // Instruct it to store the data after expanding:
			serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(serviceIntent);
			
			// Show the spinner while refreshing:
			showRefreshSpinner();
		} else {
			// Error
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
    }
    
    /**
     * Reads REPEAT_MODE from the shared preferences file, with OFF as the default; valueOf throws
     * IllegalArgumentException if a stored name is no constant. The playlist, service and OFF
     * fallbacks are used only if getSharedPreferences returned null.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode repeatMode = null;
    	
    	SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", 0);
		
		if (preferences != null) {
	    	repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null) {
			if (playlist != null) {
		    	repeatMode = playlist.getRepeatMode();
		    } else if (audioService != null) {
		    	repeatMode = audioService.getRepeatMode();
		    } else {
		    	repeatMode = RepeatMode.OFF;
		    }
		}
		
		return repeatMode;
    }
    
    /**
     * Same scheme as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as the default.
     */
    final PlayOrder getShuffleMode() {
    	PlayOrder shuffleMode = null;
    	
    	SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", 0);
		
		if (preferences != null) {
	    	shuffleMode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		if (shuffleMode == null) {
			if (playlist != null) {
		    	shuffleMode = playlist.getPlayOrder();
		    } else if (audioService != null) {
		    	shuffleMode = audioService.getPlayOrder();
		    } else {
		    	shuffleMode = PlayOrder.SEQUENTIAL;
		    }
		}
		
		return shuffleMode;
    }
    
    /**
     * Stores the first visible row and its pixel offset in the activity's private preferences;
     * updateList feeds this pair to setSelectionFromTop. Example: row 12 scrolled 30 px above the
     * top saves listIndex 12 and listTop -30. Player state and current index are added only once a
     * playlist exists.
     */
    private void savePlaybackState()
    {
    	// Save the current position of the list view:
    	int listIndex = getListView().getFirstVisiblePosition();
    	
    	View v = getListView().getChildAt(0);
    	
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        
        if (settings != null) {
	        SharedPreferences.Editor editor = settings.edit();
	        
	        if (editor != null) {
	        	editor.putInt("listIndex", listIndex);
	        	editor.putInt("listTop", listTop);
	        	
	        	// Only store the playlist state once a playlist is loaded:
	        	if (playlist != null) {
	        		editor.putString("playerState", playlist.getPlayerState().name());
	        		editor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
	        	
	        	editor.commit();
	        }
        }
    }
    
    /**
     * True when audioService is set and playlist.isSamePlaylist accepts the service's playlist.
     * The playback state isn't checked, so a paused or stopped service also counts.
     */
    final boolean isPlaylistPlaying()
    {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
    
    /**
     * Does nothing until currentTimeView has been looked up; after that it stops the ticker and
     * makes the time visible again.
     */
    void stopTimeBlinking() {
    	if (progressTicker != null && currentTimeView != null) {
    		progressTicker.stop();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }
	
	/**
	 * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE returns false.
	 */
	private boolean hasTelephony()
    {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * Picks the share text from, in order: the service's now-playing text (unless it is no_track)
     * plus the current item's reference; else the local playlist's current item through
     * buildNowPlayingText; else listening_to with the theme name. Example: service title "T" and
     * reference "R" give listening_to("T") followed by " R".
     */
    private Intent createShareIntent() {
		// Creates the intent used in the Share action:
		String nowPlayingText = "";
		
		if (audioService != null && audioService.hasTrack()) {
			// Get the currently playing (or paused) audio file:
			String title = audioService.getNowPlayingText();
			
			if (title != null && title.length() > 0) {
				// Got track title; check if it is a valid one (not "<no track>")
				String noTrackStr = getString(R.string.no_track);
				
				if (!title.equals(noTrackStr)) {
					nowPlayingText = getString(R.string.listening_to, title);
				}
			}
			
			// Add the reference if available:
			AudioItem audioItem = audioService.getCurrentItem();
			
			// The reference is appended even when the title was empty or no_track, and then
			// without a leading space.
			if (audioItem != null && audioItem.hasReference()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				
				nowPlayingText += audioItem.getReference();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Use the track with focus:
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
		}
		
		// Construct the share intent:
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		
		return sharingIntent;
	}
	
	/**
	 * With the refresh item present, its view is swapped for an indeterminate progress layout;
	 * otherwise refreshProgressShown records the request for onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
    	if (refreshItem != null) {
        	refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	refreshProgressShown = false;
    	} else {
    		// Show it once the action item is available:
    		refreshProgressShown = true;
    	}
    }

	/**
	 * Restores the item's normal view and drops any pending spinner request.
	 */
	final void hideRefreshSpinner() {
	    if (refreshItem != null) {
	    	refreshItem.setActionView(null);
	    }
	    
	    refreshProgressShown = false;  
	}
	
    /**
     * Looks the seek bar up again on every call. When this playlist is the service's, it enables
     * the bar, copies duration and position, and fills the title only if no title view is cached.
     * It then starts the one-second update loop while playing, attaches the drag listener and sets
     * the buttons. Otherwise the bar is disabled. When the service has no track, the bar is zeroed
     * but stays enabled.
     */
    final void refreshSeekBar()
    {
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
        
        if (seekBar != null) {
        	if (audioService != null && isPlaylistPlaying()) {
        		seekBar.setEnabled(true);
        		
        		if (audioService.hasTrack()) {
        			seekBar.setMax(audioService.getDuration());
            		
        			if (trackTitleView == null) {
        				setTrackTitle(audioService.getNowPlayingText());
        			}
        			
	    	    	int position = audioService.getCurrentPosition();
	    	    	
	    	    	// A position of -1 resets both the bar and the label to zero.
	    	    	if (position != -1) {
	    	    		seekBar.setProgress(position);
	    	    		setCurrentTime(TimeFormatter.formatTime(position));
	    	    	} else {
	    	    		seekBar.setProgress(0);
	    	    		setCurrentTime("0:00");
	    	    	}
	    	    	
	    			// setMax above already received the raw duration; only the label shows 0:00 in
	    			// place of -1.
	    			int totalTime = audioService.getDuration();
	    			
	    			if (totalTime != -1) {
	    				setTotalTime(TimeFormatter.formatTime(totalTime));
	    			} else {
	    				setTotalTime("0:00");
	    			}
	    			
	    			// Start the seek bar update loop:
		    		if (audioService.isPlaying()) {
		    			// Only one delayed post is made here; a service that isn't playing starts
		    			// no loop.
		    			seekBar.postDelayed(progressUpdater, 1000);
		    		}
	        	} else {
	        		seekBar.setProgress(0);
	        	}
	        	
	        	// Register listener so we know when the user dragged the slider:
	        	seekBar.setOnSeekBarChangeListener(new AudioServiceSeekBarListener(this));
	        	
	        	// Update the state of the play and pause buttons:
	        	updatePlayPauseButtons(audioService.isPlaying());
        	} else {
        		seekBar.setEnabled(false);
        	}
        }
    }
	
	/**
	 * Hands the playlist over through the manager's static slot, then asks the manager service to
	 * save it under the playlist file name.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.action.SAVE", null, this, Audio40969_PlaylistManager.class);
		serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40969_playlist.json");
		
		// Pass the playlist to be stored:
		Audio40969_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(serviceIntent);
	}
	
	/**
	 * Starting the ticker starts the elapsed-time blinking.
	 */
	void startTimeBlinking() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}
	
	/**
	 * Both indicators follow the stored preferences, not the playlist's own modes.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Static one-line forwards into an Audio40969 or its static state; each does only what its
	 * body shows. For example, getSavedPosition returns showTrackNumbers, refreshPlaybackUi always
	 * returns false, and loadTrackInfoFields only zeroes trackInfoScrollY.
	 */
	static String formatTime(int millis) { return TimeFormatter.formatTime(millis); }
	static void setCurrentTime(Audio40969 activity, String timeText) { activity.setCurrentTime(timeText); }
	static boolean isItemProtected(Audio40969 activity, String reference) { return activity.isTrackCached(reference); }
	static boolean refreshPlaybackUi() { return false; }
	static boolean getSavedPosition() { return showTrackNumbers; }
	static void showPausedState(Audio40969 activity) { activity.startTimeBlinking(); }
	static void startPlayback(Audio40969 activity) { activity.playTrack(0); }
	static void finishPlaybackStart(Audio40969 activity) { activity.startPlaybackPending = false; }
	static void finishServiceConnect(Audio40969 activity) { activity.updateModeIndicators(); }
	/**
	 * Only clears playlistRequest; no binding state changes.
	 */
	static void clearCacheBinding(Audio40969 activity) { activity.playlistRequest = null; }
	static void resetTrackInfoFields(Audio40969 activity) { activity.trackInfoItem = null; }
	static void loadTrackInfoFields(Audio40969 activity) { activity.trackInfoScrollY = 0; }
	static void updateTrackInfoView(Audio40969 activity) { activity.trackInfoTask = null; }
	
	/**
	 * Only forwards to the superclass.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * ActivityTracker is told before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
    /**
     * Dispatches the control buttons by view id. Play starts the service on this playlist at its
     * current index, and pause and stop send the service's own actions. Prev and next go through
     * the service only when it holds this playlist; otherwise they just move the highlighted row.
     * The two indicator boxes toggle shuffle and cycle repeat. Each path that needs the service
     * does nothing while it isn't bound.
     */
    @Override
	public void onClick(View v)
	{
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
		        if (audioService != null) {
		        	// The service is switched to this playlist even if it was playing another one.
		        	audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					
					String action = audioService.getPlayAction();
			    	Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
			    	
			    	// A playlist with no current track passes its -1 through unchanged; without a
			    	// playlist 0 is sent.
			    	int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
			    	serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", trackIndex);
			    	serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
			    	
			    	startService(serviceIntent);
			    	
		    		// Register analytics event:
		    		Analytics.trackEvent("Audio", "Play", "Audio40969");
			    }
			} else if (id == R.id.pause) {
				if (audioService != null) {
		        	// Pause and stop are sent even when the service holds another playlist.
		        	Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		        	startService(serviceIntent);
		        }
			} else if (id == R.id.stop) {
				if (audioService != null) {
		        	Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        	startService(serviceIntent);
		        }
			} else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
		    		Intent serviceIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
		    		startService(serviceIntent);
				} else if (playlist != null) {
					// Only the local cursor moves and the rows are redrawn; nothing plays.
					playlist.movePrevious();
		    		BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		    		
		    		if (listAdapter != null) {
		    			listAdapter.notifyDataSetChanged();
		    		}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
		    		Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		    		startService(serviceIntent);
				} else if (playlist != null) {
			    	playlist.moveNext(AdvanceReason.MANUAL);
		    		BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		    		
		    		if (listAdapter != null) {
		    			listAdapter.notifyDataSetChanged();
		    		}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Change the shuffle mode and display a feedback toast message:
	        	PlayOrder shuffleMode = getShuffleMode();
	        	
	        	// Toggle between Sequential and Shuffle:
	        	if (shuffleMode == PlayOrder.SEQUENTIAL) {
	        		// Change to shuffle:
	        		setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	        	} else {
	        		// Change to sequential:
	        		setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	        	}
			} else if (id == R.id.indicator_repeat_box) {
				// Change the repeat mode and display a feedback toast message:
	        	RepeatMode repeatMode = getRepeatMode();
	        	
	        	// Cycle through Off, One Track, and All Tracks:
	        	switch (repeatMode) {
	        	// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with its own
	        	// toast.
	        	case OFF:
	        		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	        		break;
	        	case ONE_TRACK:
	        		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	        		break;
	        	case ALL_TRACKS:
	        		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	        		break;
	        	default:
	        		break;
	        	}
			}
		}
	}

    /**
     * Menu items carry the action in the group id and the list row in the item id, as
     * onCreateContextMenu adds them; the track is listOffset + row. Example: row 3 with listOffset
     * 0 acts on track 3. Groups 1 to 4 check their feature switch again, and unknown groups and
     * item id -1 go to the superclass. Each recognised group returns true, even when its action
     * did nothing.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item ID holds the list position of the selected row:
		int itemId = item.getItemId();
		boolean result = true;
	    
	    if (itemId != -1) {
	    	int trackIndex = listOffset + itemId;
	    	
	    	switch (item.getGroupId()) {
	    	// Ringtone, notification and alarm all go through setAsSound, which does its own
	    	// validation.
	    	case 1:
	    		// Set as ringtone:
	    		if (ringtoneEnabled) {
		    		setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
	    		}
		    	break;
	    	case 2:
	    		// Set as notification sound:
	    		if (notificationEnabled) {
	    			setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
	    		}
		    	break;
	    	case 3:
	    		// Set as alarm sound:
	    		if (alarmEnabled) {
	    			setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
	    		}
		    	break;
	    	case 4:
	    		// Share:
	    		if (shareEnabled) {
	    			// Share builds its text from the chosen row, not from the now-playing track.
	    			Intent sharingIntent = null;
	    			
	    			if (playlist != null) {
	    				AudioItem item2 = playlist.getItem(trackIndex);
	    				
	    				if (item2 != null) {
	    					String nowPlayingText = buildNowPlayingText(item2);
	    					
	    					// Falls back to the theme name when the built text is empty.
	    					if (nowPlayingText.length() == 0) {
	    						nowPlayingText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
	    					}
	    					
	    					// Construct the share intent:
	    					sharingIntent = new Intent(Intent.ACTION_SEND);
	    					sharingIntent.setType("text/plain");
	    					sharingIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
	    				} else {
	    					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    				}
	    			} else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    			
	    			if (sharingIntent != null) {
	    				// Take share action:
	    				startActivity(sharingIntent);
	    			}
	    		}
	    		break;
	    	// Track info only stores the item; showing dialog 3 makes onPrepareDialog start the
	    	// matching loader.
	    	case 6:
	    		// Track info:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(trackIndex);
					
					if (item2 != null) {
						item2.getTrackType().isLiveStream();
						trackInfoItem = item2;
						
						// Start the "Getting track info" dialog:
						showDialog(3);
					}
				}
				
		    	break;
	    	// Groups 14 and 15 both play the chosen track.
	    	case 14:
	    		playTrack(trackIndex);
	    		
	    		// Register analytics event:
	    		Analytics.trackEvent("Audio", "Play", "Audio40969");
	    		break;
	    	case 15:
	    		playTrack(trackIndex);
	    		
	    		// Register analytics event:
	    		Analytics.trackEvent("Audio", "Play", "Audio40969");
	    		break;
	    	// Pause here, and stop in group 17, act only when the row is the current track of the
	    	// playlist the service holds.
	    	case 16:
	    		if (audioService != null && playlist != null) {
	    			boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
	    			
	    			if (isCurrentTrack) {
	    				// Player type and auto-resume are reset before the pause action is sent.
	    				audioService.setPlayerType(0);
	    				audioService.setAutoResume(false);
	    				String action = audioService.getPauseAction();
	    				
	    				Intent playIntent = new Intent(action, null, this, audioService.getClass());
	    				startService(playIntent);
	    			}
	    		}
	    		
	    		break;
	    	case 17:
	    		if (audioService != null && playlist != null) {
	    			boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
	    			
	    			if (isCurrentTrack) {
	    				audioService.setPlayerType(0);
	    				audioService.setAutoResume(false);
	    				String action = audioService.getStopAction();
	    				
	    				Intent stopIntent = new Intent(action, null, this, audioService.getClass());
	    				startService(stopIntent);
	    			}
	    		}
	    		
		    	break;
	    	// Resets the row's saved position to 0 through the cache service; for the current
	    	// track, the service's start position is zeroed too. Rows are redrawn only when
	    	// something was reset.
	    	case 18:
	    		if (audioService != null && playlist != null) {
	    			boolean refresh;
	    			boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
	    			
	    			if (isCurrentTrack) {
	    				audioService.setPlayerType(0);
	    				audioService.setAutoResume(false);
	    				audioService.setStartPosition(0);
	    				
	    				if (audioCacheService != null) {
	    					audioCacheService.savePosition(playlist.getTrackKey(trackIndex), 0);
	    				}
	    				
	    				refresh = true;
	    			} else if (audioCacheService != null) {
	    				audioCacheService.savePosition(playlist.getTrackKey(trackIndex), 0);
	    				refresh = true;
	    			} else {
	    				refresh = false;
	    			}
	    			
	    			if (refresh) {
	    				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	    				
	    	    		if (listAdapter != null) {
	    	    			listAdapter.notifyDataSetChanged();
	    	    		}
	    			}
	    		}
	    		
		    	break;
	    	// Download and play skips non-downloadable items and live streams. With the cache
	    	// service bound it is called directly; otherwise a DOWNLOAD intent with AUTOPLAY true
	    	// is sent. The direct call differs from group 12's only in its last argument, in line
	    	// with the AUTOPLAY extra.
	    	case 11:
	    		// Download and play:
	    		if (playlist != null) {
			    	AudioItem item2 = playlist.getItem(trackIndex);
			    	
		    		if (item2 != null && item2.isDownloadable()) {
		    			String ref = item2.getReference();
		    			
		    			if (!item2.getTrackType().isLiveStream()) {
		    				if (audioCacheService != null) {
		    					audioCacheService.download(ref, false, true);
		    				} else {
		    					// Download the file through the service:
		    					Intent serviceIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			            		
		    					// Identify the track by its reference:
		    					serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", ref);
		    					
		    					// Indicate we should play the file when download is complete:
		    					serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
		    					
		    					startService(serviceIntent);
		    				}
		    				
		    				// Register analytics event:
		    	    		Analytics.trackEvent("Audio", "Play", "Audio40969");
		    			}
		    		}
	    		}
	    		
	    		break;
	    	case 12:
	    		// Download only:
	    		if (playlist != null) {
			    	AudioItem item2 = playlist.getItem(trackIndex);
			    	
		    		if (item2 != null && item2.isDownloadable()) {
		    			String ref = item2.getReference();
		    			
		    			if (!item2.getTrackType().isLiveStream()) {
		    				if (audioCacheService != null) {
		    					audioCacheService.download(ref, false, false);
		    				} else {
		    					// Download the file through the service:
		    					Intent serviceIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			            		
		    					// Identify the track by its reference:
		    					serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", ref);
		    					
		    					// Do not play the file when download is complete:
		    					serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
		    					
		    					startService(serviceIntent);
		    				}
		    			}
		    		}
	    		}
	    		
	    		break;
	    	// Cancelling works only through the bound cache service; without it nothing happens.
	    	case 13:
	    		if (playlist != null && audioCacheService != null) {
			    	AudioItem item2 = playlist.getItem(trackIndex);
			    	
			    	if (item2 != null) {
		    			String ref = item2.getReference();
		    			
		    			audioCacheService.cancelDownload(ref);
		    		}
	    		}
	    		
	    		break;
	    	// Deletes the cached file directly when the cache service is bound, otherwise through
	    	// a DELETE intent.
	    	case 19:
	    		if (playlist != null) {
			    	AudioItem item2 = playlist.getItem(trackIndex);
			    	
			    	if (item2 != null) {
		    			String ref = item2.getReference();
		    			
		    			if (audioCacheService != null) {
		        			audioCacheService.deleteCachedFile(ref);
		        		} else {
		    				// Delete the track from the cache:
			            	Intent serviceIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			            	serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", ref);
			            	startService(serviceIntent);
		        		}
		    		}
	    		}
	    		
	    		break;
	    	default:
				result = super.onContextItemSelected(item);
		    	break;
	    	}
	    } else {
	    	result = super.onContextItemSelected(item);
	    }
	    
	    return result;
	}
    
	/**
	 * Builds the screen in order: inflates the controls, wires the buttons, themes the action bar,
	 * registers the list for context menus, restores saved fields, then decides where the playlist
	 * comes from. While the manager is already loading or expanding, no new request is made. An
	 * expandable playlist is requested from the manager; any other is built from the resource
	 * arrays and shown at once.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	// NO_ID keeps the inflated layout's own root id instead of replacing it.
        	stub.setInflatedId(ViewStub.NO_ID);
        	View inflated = stub.inflate();
        	
        	if (inflated == null) {
        		stub.setVisibility(View.GONE);
        	} else {
        		TextView nowPlaying = (TextView)inflated.findViewById(R.id.track_title);
            	
            	if (nowPlaying != null) {
    				try {
    					nowPlaying.setTextColor(ColorParser.parse("#bebebe"));
    				} catch (IllegalArgumentException ex) {
    					// Keep the default color
    				}
            	}
        	}
        }
        
        // Play and pause are cached in fields for updatePlayPauseButtons; prev, next and the
        // indicator boxes only get the listener.
        playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }
        
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        
        if (shuffleButton != null) {
        	shuffleButton.setOnClickListener(this);
        }
        
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        
        if (repeatButton != null) {
        	repeatButton.setOnClickListener(this);
        }
        
        Analytics.initialize(this);
        
        if (themeId == -1) {
        	themeId = ThemeHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
	    
        if (actionBar != null) {
	        ThemeHelper.applyActionBar(actionBar, false, actionBarStyler.shouldUseHomeUp(this, "list"));
	        ThemeHelper.applyThemeToActionBar(this, actionBar, themeId);
        }
        
        ListView list = getListView();
    	registerForContextMenu(list);
    	
    	backgroundImage = (ImageView)findViewById(R.id.background_image);
    	
        if (backgroundImage != null) {
        	// Load the background image:
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio40969_background_image);
        }
        
        boolean gotTrackInfoItem = false;
        
        // The keys read here match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
        	// Recreating Activity - restore the UI:
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	// The item saved while track info was loading; a non-null item sets gotTrackInfoItem.
        	trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	
        	if (trackInfoItem != null) {
            	gotTrackInfoItem = true;
        	}
        	
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoExtra = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
        	
    		// Restores the title view and statusText together.
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		
    		// Restores a spinner request that had no menu item yet.
    		refreshProgressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // onCreate never queues automatic playback.
        startPlaybackPending = false;
        
        // Load the playlist:
        if (!Audio40969_PlaylistManager.isLoadingOrExpanding(this)) {
	        // Expandability is decided from the track type and file arrays.
	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio40969_track_types, R.array.Audio40969_track_files);
	        
	        if (playlistExpandable) {
	        	// Send request using playlist manager service:
	        	needRefreshAction = true;
	        	
	            // The max age is 86400000 ms (24 hours), or 0 when track info was showing or
	            // pending.
	            loadPlaylist(!showingTrackInfo && !gotTrackInfoItem ? 86400000L : 0L);
	        } else {
	        	// Load the playlist immediately:
		        playlist = new PlaylistBuilder(this)
		            .setId("Audio40969/playlist_351358_214224_40969")
		            .setResources(this, R.array.Audio40969_track_files, R.array.Audio40969_track_titles, R.array.Audio40969_track_descriptions, R.array.Audio40969_track_types)
		            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
		            .setPlayOrder(getShuffleMode())
		            .setRepeatMode(getRepeatMode())
		            .setOwner(getClass().getName())
		            .build();
		        
				updateList(list);
	        }
        } else {
        	// On recreation these flags came from saved state, so they are recomputed only on a
        	// fresh start.
        	if (savedInstanceState == null) {
        		// Check if we can expand the playlist, so we can show the refresh option in menu:
        		needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio40969_track_types, R.array.Audio40969_track_files);
    		}
        	
        	// Shows the spinner again for an expansion that is still running.
        	if (Audio40969_PlaylistManager.isExpanding(this)) {
        		showRefreshSpinner();
        	}
        }
        
        // Allow user to control the volume used by this app:
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		ActivityTracker.onActivityCreated(this);
		AppInitializer.initialize(this);
        
        // Get the display rotation:
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        if (display != null) {
        	displayRotation = display.getRotation();
        }

    }
    
    /**
     * Adds entries only for a valid track. Each entry's group is its action and its item id is the
     * raw list row, so onContextItemSelected adds listOffset again. Track info is offered only for
     * a non-null item, and ringtone also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
        
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int trackIndex = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			
			// Set the header title to the track title if available, otherwise use
			//  the default title:
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				
				// Show option to display info related to the track:
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				// Without an item, only the generic header and the enabled sound and share entries
				// appear.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Show Android features if enabled:
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
    }
    
    /**
     * Creates the managed dialogs, once per id: 0 is the about box, 2 is the track info view with
     * OK and cancel listeners, and 3 is an indeterminate progress dialog with its own cancel
     * listener. Their contents are filled in onPrepareDialog, which runs each time they are shown.
     */
    @Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id) {
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case 2:
			// Create the dialog for displaying track info:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ClearPlayingOnOkService(this))
				.setOnCancelListener(new ClearPlayingOnCancelService(this))
			    .create();
			break;
		case 3:
			// Create "Getting track info" dialog:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackInfoOnCancelService(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	/**
	 * The share intent is computed when the menu is built, so its text reflects playback at that
	 * moment. The refresh item is kept only when needRefreshAction is set, and a spinner requested
	 * earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
        	MenuItem item = menu.findItem(R.id.share);
        	
        	if (item != null) {
        		ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
        		provider.setShareHistoryFileName("share_history.xml");
        		provider.setShareIntent(createShareIntent());
        	}
		} else {
			menu.removeItem(R.id.share);
		}
        
        // Apply theme:
        ThemeHelper.applyMenuTheme(inflater, menu);
        
        if (needRefreshAction) {
        	refreshItem = menu.findItem(R.id.refresh);
        	
        	if (refreshProgressShown) {
            	showRefreshSpinner();
    		}
        } else {
        	// With refreshItem null, later spinner calls only set the pending flag.
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the running track info task with interruption, drops the item and the service
	 * reference, and releases the background drawables.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		
	    this.audioService = null;
	    
	    if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
    	}
	}
	
	/**
	 * A row tap plays listOffset + position; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Translate to raw position:
		int trackIndex = listOffset + position;
		
		if (trackIndex >= 0) {
			// Start playback:
			playTrack(trackIndex);
			
			// Register analytics event:
    		Analytics.trackEvent("Audio", "Play", "Audio40969");
		}
		
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles menu actions, then offers anything unhandled to ThemeHelper and finally to the
	 * superclass. The shuffle cases, and the repeat cases without a playlist, leave handled false,
	 * so those items also reach ThemeHelper.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so updateList can restore it from preferences
			// when the list is rebuilt.
			savePlaybackState();
			expandPlaylist();
			
			// Register analytics events:
			Analytics.trackEvent("Audio", "Refresh", "Audio40969");
			Analytics.trackGlobalEvent("Audio", "Refresh", null);
			
			handled = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
	    	setShuffleMode(PlayOrder.SHUFFLE, null);
	    	break;
		case R.id.shuffle_mode_off:
	    	setShuffleMode(PlayOrder.SEQUENTIAL, null);
	    	break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				
				handled = true;
			}
			
	    	break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				
				handled = true;
			}
			
	    	break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				
				handled = true;
			}
			
	    	break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
				// When the service holds this playlist, the service's index is used. The list
				// selection is that index minus listOffset, and an invalid index shows a toast.
				int currentIndex = (audioService != null && isPlaylistPlaying())
						? audioService.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
				if (playlist.isValidIndex(currentIndex)) {
					getListView().setSelection(currentIndex - listOffset);
					handled = true;
					break;
				}
			}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			
			handled = true;
			break;
		}
		
		if (!handled) {
			handled = ThemeHelper.handleOptionsItem(this, item);
		}
		
		// Pass on to super class if we didn't handle it above:
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Saves scroll and playback state on every pause and clears retainingInstance.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		
		// Save the current scroll position:
		savePlaybackState();
		
		retainingInstance = false;
	}
	
	/**
	 * Fills dialogs just before they show. For 2, each of artist, album, year, shoutcast and
	 * description shows its heading, divider and text together only when the text is non-empty,
	 * and the title falls back to track_has_no_title. For 3, it starts a loader for trackInfoItem:
	 * RemoteInfoTask for live streams, AssetInfoTask for packaged assets and FileTrackInfoTask
	 * otherwise. For 0, it refreshes the analytics notice.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			// Nothing is filled unless showingTrackInfo is set and the view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoExtra != null && trackInfoExtra.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					
					if (descTextView != null) {
						descTextView.setText(trackInfoExtra);
						descTextView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						
						// The scroll is posted, so it runs after the current UI pass, once the
						// text has been laid out.
						if (scrollView != null) {
							// Scroll to the last known position:
							scrollView.post(new ScrollToEndServiceRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					
					if (descTextView != null) {
						descTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;
			
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					MetadataReceiver callback = new MetadataReceiver(this, item);
					
					// Get the info:
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(item.getReference());
				} else {
					trackInfoItem = item;
					MediaMetadataReceiver callback = new MediaMetadataReceiver(this, item);

					// Use async task to load the track info:
					if (item.isAsset()) {
						// Start loading information about the current file:
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						trackInfoTask = assetInfoTask;
						
						try {
							String fileName = item.getReference();
							
							// Look for the file in the playlist's folder, if specified:
							String folder = (playlist != null ? playlist.getAudioFolder() : null);
							
							// A non-empty folder is added as a prefix: folder "audio" and
							// reference "a.mp3" open "audio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							
							// openFd throws IOException for a missing asset, or for one stored
							// compressed; the handler below deals with it.
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							assetInfoTask.execute(afd);
						} catch (IOException e) {
							// On failure both the task and the item are cleared, and the saved
							// title is shown through a posted runnable.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							
							// Fall back to saved title:
							if (handler != null) {
								handler.post(new ErrorTrackInfoRunnable(this, item));
							}
						}
					} else {
						// Start loading information about the current file:
						FileTrackInfoTask fileTrackInfoTask = new FileTrackInfoTask(callback);
						trackInfoTask = fileTrackInfoTask;
						
						// Other files are read by their reference.
						fileTrackInfoTask.execute(item.getReference());
					}
				}
			} else {
				// Report the error on the UI thread:
				if (handler != null) {
					handler.post(new AudioServiceTrackInfoToast(this));
				}
				
				// Log an analytics event for this problem:
				Analytics.trackGlobalEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			AboutDialog.updateAnalyticsNotice(dialog);
		}
	}

	/**
	 * Checks the submenu entry for each stored mode; a repeat value outside the three known ones
	 * checks repeat off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update menu item check mark for shuffle mode:
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		
		if (shuffleModeItem != null) {
			SubMenu subMenu = shuffleModeItem.getSubMenu();
			
			if (subMenu != null) {
			    // Check the current setting:
			    PlayOrder shuffleMode = getShuffleMode();
			    
			    int shuffleModeId = (shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
			    MenuItem shuffleModeSubItem = subMenu.findItem(shuffleModeId);
			    
			    if (shuffleModeSubItem != null) {
			    	shuffleModeSubItem.setChecked(true);
			    }
		    }
		}
		
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		
		if (repeatModeItem != null) {
			SubMenu subMenu = repeatModeItem.getSubMenu();
			
			if (subMenu != null) {
			    // Check the current setting:
			    RepeatMode repeatMode = getRepeatMode();
			    
			    int repeatModeId;
			    
			    switch (repeatMode) {
			    case OFF:
			    	repeatModeId = R.id.repeat_mode_off;
			    	break;
			    case ONE_TRACK:
			    	repeatModeId = R.id.repeat_mode_single;
			    	break;
			    case ALL_TRACKS:
			    	repeatModeId = R.id.repeat_mode_all;
			    	break;
			    default:
			    	repeatModeId = R.id.repeat_mode_off;
			    	break;
			    }
			    
			    MenuItem repeatModeSubItem = subMenu.findItem(repeatModeId);
			    
			    if (repeatModeSubItem != null) {
			    	repeatModeSubItem.setChecked(true);
			    }
		    }
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists react: a status of EXPANDED runs expansion again, SAVED reloads
	 * with a 24-hour max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Refresh the playlist if necessary:
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			
			PlaylistStatus status = Audio40969_PlaylistManager.readStatus(this);
	    	
	    	if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	} else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(86400000L);
	    	}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Applied after super.onResume and then cleared, so it is used only once.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the configuration change; the next onPause clears the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Writes everything that onCreate and onRestoreInstanceState read back. trackInfoScrollY is
	 * taken from the scroll view only while the dialog is showing; otherwise its key is absent and
	 * onCreate defaults it to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		View scrollView;
		
		// listState is set here as well as saved, so onResume also applies it when the activity
		// comes back without being recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
        if (showingTrackInfo && trackInfoView != null) {
        	scrollView = trackInfoView.findViewById(R.id.scrollview);
    		
    		if (scrollView != null) {
    			// Save the current scroll position:
    			trackInfoScrollY = scrollView.getScrollY();
    			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
        }
        
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoExtra);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressShown);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService unless it is bound or a bind is pending, registers the three receivers
	 * that aren't registered, refreshes the seek bar and starts the analytics session. The
	 * receiver fields are null at first and after onStop, so each receiver registers once per
	 * start.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityTracker.onActivityStarted(this);
		
		ThemeHelper.applyBarTheme(getSupportActionBar(), themeId);
		
		// Check if the user has changed the player type:
		playerType = PodcastPreferences.getPlayerType(this);
		
        Intent serviceIntent = null;
        
        if (!serviceBound && !bindRequested) {
        	bindRequested = true;
        	
        	// START intent with player type 0; BIND_AUTO_CREATE creates the service if it isn't
        	// running.
        	serviceIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null, this, AudioService.class);
        	serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
			
	        // Bind to the audio service to get updates for the progress bar:
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
		// Listen for updates from the audio service:
		if (audioServiceReceiver == null) {
			// The five service actions handled by the audio service receiver.
			IntentFilter serviceFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio40969AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}
		
		// Start listening for ringtone-set events:
		if (setRingtoneReceiver == null) {
			// Scan for success and failure of the ringtone set operation:
			IntentFilter serviceFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
			serviceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio40969SetRingtoneReceiver(this);
			
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, serviceFilter);
			}
		}
        
        // Start listening for playlist manager events:
		if (playlistManagerReceiver == null) {
			// Manager actions in this playlist's own Audio40969 namespace.
			IntentFilter serviceFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.broadcast.PLAYLIST_LOADED");
			serviceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			serviceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.broadcast.PLAYLIST_SAVED");
			serviceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			serviceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio40969PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, serviceFilter);
			}
		}
		
		// Load the seek bar so user sees the current position in the track:
        refreshSeekBar();
		
		// Start analytics session tracking:
		Analytics.startSession(this, "Audio");
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * info task and unbinds. It also unregisters each receiver and nulls it so onStart registers
	 * it again, and drops trackTitleView and seekBar so they are looked up afresh.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (playlistExpandable && !Audio40969_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		// Unbind from the audio service:
	    if (serviceBound) {
	        unbindService(audioConnection);
	        // Both flags are reset so the next onStart binds again.
	        serviceBound = false;
	        bindRequested = false;
	    }
		
		if (audioServiceReceiver != null) {
			// Remove the audio service receiver so we don't receive unnecessary intents:
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			// Remove the ringtone receiver so we don't receive unnecessary intents:
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
	    if (playlistManagerReceiver != null) {
	    	// Remove the playlist manager receiver:
	    	unregisterReceiver(playlistManagerReceiver);
	    	playlistManagerReceiver = null;
	    }
	    
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshSpinner();
        
        ActivityTracker.onActivityStopped(this);

		// Stop analytics session tracking:
		Analytics.endSession(this);
	}
	
	/**
	 * Only copies audioService into a local variable; nothing else happens.
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
