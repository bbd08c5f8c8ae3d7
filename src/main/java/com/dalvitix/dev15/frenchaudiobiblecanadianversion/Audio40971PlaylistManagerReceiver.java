/*
 * Applies playlist-manager results to the Audio40971 activity given to the constructor. Both
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED take the playlist that Audio40971_PlaylistManager holds as
 * current, carry over the activity's repeat mode and play order, and install it on the activity
 * and its list. When the service was following the old playlist, they also pass the new one to the
 * service. A failed load triggers an expand, and an expand error hides the refresh progress.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40971PlaylistManagerReceiver
    extends BroadcastReceiver
{

    final Audio40971 activity;

    public Audio40971PlaylistManagerReceiver(Audio40971 audio40971)
    {
        super();
        activity = audio40971;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            boolean updateService;
            RepeatMode repeatMode;
            PlayOrder playOrder;
            Playlist newPlaylist;
            // The decision is made before activity.playlist is replaced, so it compares the
            // service against the old playlist. It is false when no service is bound, or when the
            // service holds a different playlist. For example, a service holding no playlist, or
            // holding the one this screen showed, gets the new playlist.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            {
                updateService = false;
            } else
            {
                updateService = true;
            }
            // The modes are read before the swap so that the user's current choices are carried
            // onto the freshly loaded playlist.
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlayOrder();
            newPlaylist = Audio40971_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.applyPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.startProgressUpdates();
                // Unlike the expand path below, a load also writes the playlist to file, updates
                // the views and, when the bound service is Paused, calls stopProgressDisplay after
                // the startProgressUpdates above.
                activity.savePlaylistToFile();
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                activity.updateViews();
                if (activity.audioService != null && activity.canSeek() && activity.audioService.getState() == PlaybackState.Paused)
                {
                    activity.stopProgressDisplay();
                }
            }
        } else
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // A load that found nothing is answered with an expand request.
            activity.expandPlaylist();
        } else
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean updateService;
            RepeatMode repeatMode;
            PlayOrder playOrder;
            Playlist newPlaylist;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            {
                updateService = false;
            } else
            {
                updateService = true;
            }
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlayOrder();
            newPlaylist = Audio40971_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.applyPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.startProgressUpdates();
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }
            // The refresh progress is hidden whether or not a playlist came back.
            activity.hideRefreshProgress();
        } else
        if (!"com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // STATUS must be a PlaylistStatus constant name, or valueOf throws. Only
                // ERROR_EXPANDING acts here, by hiding the refresh progress.
                switch (PlaylistStatus.valueOf(status))
                {
                default:
                    break;

                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                }
            }
        }
    }
}
