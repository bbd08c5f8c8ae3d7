package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;

/**
 * PlaylistBuilder under the name most playlist managers use.
 */
public class PlaylistExpander extends PlaylistBuilder {

    /**
     * Same defaults and state handling as PlaylistBuilder; nothing is added or overridden.
     */
    public PlaylistExpander(Context context) {
        super(context);
    }

    public PlaylistExpander(String id, String title) {
        super(id, title);
    }
}
