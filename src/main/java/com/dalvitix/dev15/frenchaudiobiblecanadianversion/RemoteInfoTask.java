/*
 * Fetches a stream server's 7.html status page off the main thread and turns its comma-separated
 * line into a StreamMetadata for a StreamInfoListener4. On any failure doInBackground returns
 * StreamMetadata.empty() instead of null. onPostExecute delivers the result only if the task was
 * not cancelled, and onCancelled also drops the listener, so a cancelled task never calls back.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AsyncTask for reading a live stream's status from its server's 7.html page
 */
public final class RemoteInfoTask extends AsyncTask<String, Void, StreamMetadata>
        implements MetadataSource {

    private StreamInfoListener4 listener;

    public RemoteInfoTask(StreamInfoListener4 listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(params[0]), "/7.html").openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder page = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                page.append(line);
            reader.close();
            // CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE
            String[] v = page.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
            return new StreamMetadata(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()),
                    Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim()), Integer.parseInt(v[4].trim()),
                    Integer.parseInt(v[5].trim()), v[6]);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            // Fewer than seven fields, or a field that is not a number, lands here and ends in the
            // empty result.
            ex.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return StreamMetadata.empty();
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && listener != null)
            listener.onStreamMetadata(metadata);
    }
}
