/*
 * Runs on the IntentService worker thread, turning the given map into Parcel bytes with
 * writeToParcel and storing them, so AudioCacheLoader can read the same file back through
 * getFileStreamPath and CREATOR. Both outcomes leave through broadcast, which echoes the file
 * name.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache map it is given to the named file in the app's private storage and
 * broadcasts SAVED or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {

    public static final String BROADCAST_SAVED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheSaver.broadcast.ERROR";

    public static final String EXTRA_AUDIO_CACHE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUDIO_CACHE";
    public static final String EXTRA_FILENAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The map arrives already unparcelled from the intent extra, under the same key
        // AudioCacheLoader uses for its result.
        AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        Parcel parcel = Parcel.obtain();
        try {
            cache.writeToParcel(parcel, 0);
            // MODE_PRIVATE replaces any earlier content of the file, so each save stores the whole
            // map.
            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
            broadcast(BROADCAST_SAVED, filename);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast(BROADCAST_ERROR, filename);
        } finally {
            // The Parcel goes back to its pool whether the write worked or not.
            parcel.recycle();
        }
    }

    /**
     * Every result carries the file name so a listener can tell which save it answers.
     */
    private void broadcast(String action, String filename) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }
}
