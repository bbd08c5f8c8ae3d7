/*
 * Reads tag metadata (title, artist, album, year, duration, genre) from an asset's file descriptor
 * on a background thread and hands the result to a listener on the UI thread. doInBackground
 * delegates to extract, which returns TrackMetadata.empty() when the descriptor is null or reading
 * throws. onPostExecute delivers the result only if the task was not cancelled and a listener is
 * still set, and onCancelled clears the listener so no callback can follow a cancel.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * AsyncTask for accessing metadata from a media file asset
 */
public final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Integer, TrackMetadata>
        implements MetadataSource {

    /**
     * Not final because onCancelled nulls it; onPostExecute checks for null before calling it.
     */
    private TrackInfoListener3 listener;

    public AssetInfoTask(TrackInfoListener3 listener) {
        super();
        this.listener = listener;
    }

    /**
     * Only params[0] is read; any further descriptors are ignored.
     */
    private static TrackMetadata extract(AssetFileDescriptor...params) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        AssetFileDescriptor fd;
        if (params[0] != null) {
            try {
                fd = params[0];
                // The offset and length restrict reading to the asset's own byte range within the
                // descriptor's underlying file.
                retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // When the artist tag is missing, the album-artist tag is used instead; both may
                // be null.
                if (artist == null)
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                // Absent tags come back as null and are passed to the builder as is; duration is
                // the retriever's millisecond string.
                return new TrackMetadataBuilder()
                        .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(artist)
                        .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                // Errors are printed and swallowed, so control falls through to the empty result.
                ex.printStackTrace();
            } finally {
                // The finally block releases the retriever on every path, including after the
                // successful return above.
                try { retriever.release(); } catch (java.io.IOException ex) { ex.printStackTrace(); }
            }
        }
        // Reached for a null descriptor or after any caught exception.
        return TrackMetadata.empty();
    }

    @Override
    protected TrackMetadata doInBackground(AssetFileDescriptor... params) {
        return extract(params);
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        // come back on UI thread:
        if (!isCancelled() && listener != null)
            listener.onTrackMetadata(metadata);
    }

}
