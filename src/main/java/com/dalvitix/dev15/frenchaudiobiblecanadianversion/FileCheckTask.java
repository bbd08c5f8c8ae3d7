package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given file off the main thread and tells the listener whether it is gone.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {

    final DeleteFinishedListener listener;

    FileCheckTask(DeleteFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used. File.delete also returns false when the file does not
        // exist.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // Runs on the main thread, so the listener can update the service directly.
        listener.onDeleteFinished(deleted);
    }
}
