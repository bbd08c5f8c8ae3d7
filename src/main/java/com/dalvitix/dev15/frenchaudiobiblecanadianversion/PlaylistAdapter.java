/*
 * Keeps one playlist reference that the list reads each time it draws rows. setPlaylist, or its
 * alias updatePlaylist, swaps that reference and tells the list to redraw.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in a list, one row layout per track with its title (row_title) and
 * description (row_description). With no playlist the list is empty.
 */
public final class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public void updatePlaylist(Playlist playlist) { setPlaylist(playlist); }

    @Override
    public int getCount() {
        // A null playlist gives zero rows, so the list never asks getItem or getView for a row
        // then.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so ids are not stable when the playlist changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. A new row is inflated with the parent for its layout
        // parameters but not attached, because the list attaches it.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        // Text views are filled on every call, so a recycled row never shows the old track's text.
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        return row;
    }
}
