package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;

/**
 * The type of Radio62073's background task field; the screen only ever cancels it.
 */
abstract class PlaylistExpandTask extends AsyncTask<Object, Object, Object>
{
}
