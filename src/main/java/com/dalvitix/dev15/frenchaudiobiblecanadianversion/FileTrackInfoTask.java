/*
 * doInBackground reads the tags through MediaMetadataRetriever and builds a TrackMetadata.
 * onPostExecute passes it to the listener on the main thread. A null path or a RuntimeException
 * yields TrackMetadata.empty(), so a listener that is still set gets a value, never null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * AsyncTask for reading the tags of a local file or a remote (http) audio file
 */
public final class FileTrackInfoTask extends AsyncTask<String, Integer, TrackMetadata>
        implements MetadataSource {

    /**
     * Set to null by onCancelled, so a cancelled task delivers nothing.
     */
    private TrackInfoListener3 listener;

    public FileTrackInfoTask(TrackInfoListener3 listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... params) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (params[0] != null) {
            try {
                // Any string containing "://" is treated as a URL and given an empty
                // request-header map. Anything else is treated as a file path.
                if (params[0].contains("://"))
                    retriever.setDataSource(params[0], new HashMap<String, String>());
                else
                    retriever.setDataSource(params[0]);
                // When there is no artist tag, the album-artist tag is used instead. If that is
                // also absent, artist stays null.
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (artist == null)
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                return new TrackMetadataBuilder()
                        .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(artist)
                        .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (RuntimeException ex) {
                // Errors such as a source that cannot be opened are printed, and the method falls
                // through to return the empty metadata.
                ex.printStackTrace();
            } finally {
                // The retriever is released on every path; the call is wrapped because release can
                // throw IOException.
                try { retriever.release(); } catch (java.io.IOException ex) { ex.printStackTrace(); }
            }
        }
        return TrackMetadata.empty();
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        // Checks both the cancelled state and the listener, so a result that arrives after a
        // cancel is dropped.
        if (!isCancelled() && listener != null)
            listener.onTrackMetadata(metadata);
    }
}
