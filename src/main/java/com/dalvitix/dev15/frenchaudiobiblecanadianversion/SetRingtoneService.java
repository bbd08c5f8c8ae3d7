/*
 * Runs on IntentService's worker thread, one intent at a time. It inserts a MediaStore audio row
 * flagged as a ringtone, notification or alarm, then streams the item's bytes into that row from a
 * bundled asset or from the item's URL. It then makes the row the default sound for the chosen
 * type. Success or any IO or runtime failure is reported by a broadcast limited to this app's
 * package.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a track to shared storage and makes it the default ringtone, notification or alarm
 * sound, then broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Extra holding the parcelable AudioItem to copy.
     */
    public static final String AUDIO_ITEM = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM";
    /**
     * Extra with the folder passed to getAssetPath for bundled items.
     */
    public static final String AUDIO_FOLDER = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER";
    /**
     * Extra with a RingtoneManager type constant; a missing extra means TYPE_RINGTONE.
     */
    public static final String RINGTONE_TYPE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE";
    public static final String BROADCAST_RINGTONE_SET = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET";
    public static final String BROADCAST_ERROR = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String result = BROADCAST_RINGTONE_SET;
        try {
            // Only the last path segment becomes the display name: "audio/psalm_23.mp3" gives
            // "psalm_23.mp3". A null item throws here and ends as ERROR.
            String name = new File(item.getFileName()).getName();
            // Any type other than ringtone or notification, TYPE_ALARM included, goes to the
            // alarms directory.
            String directory = type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_ALARMS;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // API 29 and up place the file by RELATIVE_PATH; older versions need the public
            // directory created and the full file path put in DATA.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                dir.mkdirs();
                values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
            }
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            InputStream in = item.isAsset()
                ? getAssets().open(item.getAssetPath(folder))
                : new URL(item.getUri()).openStream();
            OutputStream out = getContentResolver().openOutputStream(uri);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            // The default is set only after the copy has finished, so it is never pointed at a
            // partly written row.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | RuntimeException e) {
            // Any IO or runtime failure in the steps above turns the broadcast into ERROR.
            result = BROADCAST_ERROR;
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Limits delivery to receivers in this app.
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
    }
}
