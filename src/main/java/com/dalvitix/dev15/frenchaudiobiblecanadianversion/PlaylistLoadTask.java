package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;

/**
 * The type of Audio40980's background task field; the screen only ever cancels it.
 */
abstract class PlaylistLoadTask extends AsyncTask<Object, Object, Object> {
}
