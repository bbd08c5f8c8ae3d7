/*
 * Downloads a file from a URI to local storage on the IntentService worker thread and reports each
 * stage through broadcasts keyed by the source URI. onHandleIntent reads the URI, target path and
 * options from the intent extras. It then calls downloadFile, which resolves the target file,
 * holds a Wi-Fi lock and streams the HTTP response into the file through HttpHelper. The outcome
 * is sent as a downloading, error, cancelled or downloaded broadcast. On the main thread,
 * onStartCommand with ACTION_CANCEL and onDestroy set the shared volatile cancelled flag and the
 * current DownloadTask's flag, and the worker checks these after downloadFile returns.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Service that downloads a file in the background and broadcasts its progress.
 */
public class FileDownloader extends IntentService {
    /**
     * Volatile because onStartCommand and onDestroy write it on the main thread while
     * onHandleIntent reads it on the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * URI of the download most recently started by onHandleIntent; onStartCommand compares cancel
     * requests against it.
     */
    private volatile String fromUri;
    /**
     * Task handed to HttpHelper.downloadToFile; kept in a field so the cancel paths can set its
     * cancelled flag from another thread.
     */
    DownloadTask downloadTask;

    public FileDownloader() {
        // IntentService uses this name for its worker thread.
        super("FileDownloader");
    }

    public static final String ACTION_CANCEL = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.action.CANCEL";

    public static final String BROADCAST_ERROR = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_PROGRESS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_DOWNLOADING = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_CANCELLED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.CANCELLED";

    public static final String EXTRA_PROGRESS_BYTES = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TOTAL_BYTES";
    public static final String EXTRA_AUTOPLAY = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY";
    public static final String EXTRA_OVERWRITE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.OVERWRITE";
    public static final String EXTRA_FROM_URI = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TO_PATH";
    public static final String EXTRA_ERROR_MESSAGE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE";
    public static final String EXTRA_ACCEPT_HEADER = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * Returns the resolved target file on success or when an existing file is kept. Returns null
     * when an IOException was reported as an error broadcast, or when fromUri or toPath is null. A
     * missing filename throws IllegalArgumentException to the caller.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes,  boolean overwrite) {
        File outputFile = null;
        if (fromUri != null && toPath != null) {

            outputFile = new File(toPath);

            // A directory target gets a name guessed from the URL, e.g. toPath "/sdcard/Music" and
            // a URI ending in "gen01.mp3" give "/sdcard/Music/gen01.mp3".
            if (outputFile.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null)
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                outputFile = new File(outputFile, filename);
            }

            // An existing file is returned without a downloading broadcast, and the caller then
            // reports it as downloaded.
            if (!overwrite && outputFile.exists()) return outputFile;

            WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            // A full Wi-Fi lock keeps the radio active for the transfer; the finally block
            // releases it.
            WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");


            try {
                if (lock != null) {
                    // Not reference counted, so the single release in finally frees it.
                    lock.setReferenceCounted(false);
                    try {
                        lock.acquire();
                    } catch (UnsupportedOperationException e) {
                        // If the lock cannot be acquired, the failure is only logged and the
                        // download proceeds without it.
                        e.printStackTrace();
                    }
                }

                // Reassigned so the downloading broadcast reports the resolved absolute path,
                // including any guessed filename.
                toPath = outputFile.getAbsolutePath();
                broadcastDownloading(fromUri, toPath);

                downloadTask = new DownloadTask(this, fromUri);
                // A local copy is used for the transfer while the field stays reachable for
                // cancellation.
                DownloadTask task = downloadTask;
                if (fromUri == null)
                    throw new IllegalArgumentException("spec cannot be null");
                // Passes timeouts of 30000 and 60000 milliseconds to HttpHelper.
                HttpURLConnection connection = HttpHelper.openConnection(fromUri, acceptHeader, null, 30000, 60000);
                if (connection != null) {
                    // Reject responses whose content type is on the unacceptable list
                    if (unacceptableMimeTypes != null && HttpHelper.hasUnacceptableContentType(connection, unacceptableMimeTypes))
                        throw new FileNotFoundException("Unacceptable content-type.");
                    // An unacceptable content type throws FileNotFoundException before this call.
                    // That exception is an IOException, so the handler below turns it into an
                    // error broadcast and a null result.
                    HttpHelper.downloadToFile(connection, outputFile, task);
                }
            }  catch (IOException e) {
                e.printStackTrace();
                // The error broadcast carries the exception message. Returning null stops
                // onHandleIntent from sending a downloaded broadcast.
                broadcastError(fromUri, e.getMessage());
                return null;
            } finally {
                // Checked with isHeld because acquire may have failed or been skipped.
                if (lock != null && lock.isHeld()) lock.release();
            }
        }
        return outputFile;
    }

    /**
     * Broadcast that a download has started.
     */
    private void broadcastDownloading(String fromUri, String toPath) {
        Intent downloadingIntent = new Intent();
        downloadingIntent.setAction(BROADCAST_DOWNLOADING);
        // Every broadcast here uses CATEGORY_DEFAULT and carries EXTRA_FROM_URI so receivers can
        // tell downloads apart.
        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadingIntent.putExtra(EXTRA_FROM_URI, fromUri);
        downloadingIntent.putExtra(EXTRA_TO_PATH, toPath);
        sendBroadcast(downloadingIntent);
    }

    /**
     * Broadcast that a download was cancelled.
     */
    private void broadcastCancelled(String fromUri) {
        Intent downloadingIntent = new Intent();
        downloadingIntent.setAction(BROADCAST_CANCELLED);
        downloadingIntent.putExtra(EXTRA_FROM_URI, fromUri);
        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(downloadingIntent);
    }

    /**
     * Broadcast an error message.
     */
    private void broadcastError(String fromUri, String errorMessage) {
        Intent downloadingIntent = new Intent();
        downloadingIntent.setAction(BROADCAST_ERROR);
        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadingIntent.putExtra(EXTRA_FROM_URI, fromUri);
        downloadingIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        sendBroadcast(downloadingIntent);
    }

    /**
     * Broadcast a progress message.
     */
    final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
        Intent downloadingIntent = new Intent();
        downloadingIntent.setAction(BROADCAST_PROGRESS);
        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadingIntent.putExtra(EXTRA_FROM_URI, fromUri);
        downloadingIntent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        downloadingIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(downloadingIntent);
    }

    @Override
    public void onDestroy() {
        // Lets the worker thread see the cancellation if the service is destroyed during a
        // download.
        cancelled = true;
        if(downloadTask!=null) downloadTask.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Sets the local and the field in one step, so cancel requests can match this download as
        // soon as it starts.
        final String fromUri = this.fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        // Overwrite defaults to true when the extra is absent.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);

        if (fromUri == null || toPath == null) {
            // Uses the field, which was just set to the same possibly null URI.
            broadcastError(this.fromUri, getString(R.string.error_invalid_parameters));
            return;
        }

        File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
        // The cancelled flag is tested before the result, so a cancelled run reports cancellation
        // even if downloadFile returned a file.
        if(cancelled){
            broadcastCancelled(fromUri);
        }
        else if (file != null) {
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            // May differ from the requested path when that path was a directory.
            toPath = file.getAbsolutePath();
            Intent downloadIntent = new Intent();
            downloadIntent.setAction(BROADCAST_DOWNLOADED);
            downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
            downloadIntent.putExtra(EXTRA_FROM_URI, fromUri);
            downloadIntent.putExtra(EXTRA_TO_PATH, toPath);
            downloadIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
            sendBroadcast(downloadIntent);

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if(action!=null && action.equals(ACTION_CANCEL)){
                String fromUri = intent.getStringExtra(FileDownloader.EXTRA_FROM_URI);
                // Because && binds tighter than ||, this matches when no URI is given, meaning
                // cancel whatever is running, or when a non-empty URI equals the current one. A
                // request for "b.mp3" while "a.mp3" downloads, or an empty string, is ignored.
                if(fromUri == null || fromUri.length() > 0 && fromUri.equals(this.fromUri)){
                    cancelled = true;
                    if(downloadTask!=null) downloadTask.cancelled = true;
                    broadcastCancelled(this.fromUri);
                    stopSelf();
                }
            }
        }
        // Every intent, cancel requests included, is passed on to IntentService, which queues it
        // for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
