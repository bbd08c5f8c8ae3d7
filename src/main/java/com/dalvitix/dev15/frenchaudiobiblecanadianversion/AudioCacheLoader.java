/*
 * Runs on the IntentService worker thread, one request at a time: it reads the whole cache file,
 * rebuilds an AudioCacheMap from its parcel bytes and reports by broadcast. The file holds the raw
 * Parcel bytes that AudioCacheSaver writes with AudioCacheMap.writeToParcel.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the cache map from the named file in the app's private storage and broadcasts LOADED
 * with the file name and the map, or ERROR. A file that does not exist yet loads an empty map.
 */
public class AudioCacheLoader extends IntentService {

    public static final String BROADCAST_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_ERROR = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheLoader.broadcast.ERROR";

    public static final String EXTRA_AUDIO_CACHE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUDIO_CACHE";
    public static final String EXTRA_FILENAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name goes on the result before any reading, so both LOADED and ERROR carry it
        // and receivers can match the reply to their request.
        result.putExtra(EXTRA_FILENAME, filename);
        File file = getFileStreamPath(filename);
        Parcel parcel = Parcel.obtain();
        try {
            AudioCacheMap cache = new AudioCacheMap();
            if (file.exists()) {
                // The buffer is sized to the whole file, and readFully fills it completely or
                // throws EOFException, which is an IOException.
                byte[] bytes = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(bytes);
                } finally {
                    in.close();
                }
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the read position at the end of the data; rewinding to 0 is
                // needed or createFromParcel would read from past it.
                parcel.setDataPosition(0);
                cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
            }
            result.setAction(BROADCAST_LOADED);
            result.putExtra(EXTRA_AUDIO_CACHE, cache);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result.setAction(BROADCAST_ERROR);
        } finally {
            // The pooled Parcel is returned on every path, success or error.
            parcel.recycle();
        }
        sendBroadcast(result);
    }
}
