/*
 * A storage made with a playlist saves it, and one made without a playlist loads. The file holds
 * an object with "timestamp" and "playlist", and save writes the same keys that getPlaylist reads.
 * Null fields are left out when saving and read back as null where optional. The state goes from
 * PENDING to RUNNING, then to FINISHED or FAILED, and end never overwrites a CANCELLED set from
 * outside.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as a JSON file in the app's files folder, with the time it was saved, and reads
 * it back in two steps: load reads the file and its save time, getPlaylist then makes the
 * playlist. A missing file gives FileNotFoundException. The state may be set to CANCELLED from
 * another thread while a load or save runs: a cancelled load stops reading, a cancelled save
 * writes nothing and throws InterruptedIOException.
 */
public final class PlaylistStorage {

    /**
     * Public and volatile, so another thread can set CANCELLED directly and the read loop and the
     * save check see it.
     */
    public volatile TaskState state = TaskState.PENDING;
    /**
     * When the loaded file was saved, in milliseconds since the epoch.
     */
    public long timestamp;
    /**
     * Null for a loading storage; decides whether isLoading or isSaving can be true.
     */
    private final Playlist playlist;
    /**
     * Set only by a load that parsed its file without being cancelled.
     */
    private JSONObject saved;

    public PlaylistStorage() {
        this(null);
    }

    public PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isLoading() {
        // FINISHED, FAILED and CANCELLED all count as neither loading nor saving.
        return (isPending() || isRunning()) && playlist == null;
    }

    public boolean isSaving() {
        return (isPending() || isRunning()) && playlist != null;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }

    /**
     * These aliases report only FAILED, so a cancelled task reports false for all of them,
     * isInterrupted included.
     */
    public boolean hasFailed() { return isFailed(); }

    public boolean isErrored() { return isFailed(); }

    public boolean hasError() { return isFailed(); }

    public boolean isInterrupted() { return isFailed(); }

    /**
     * A storage cancelled before it starts stays cancelled.
     */
    private void start() {
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
    }

    private void end(TaskState endState) {
        // Cancellation wins over the result: a cancelled task that then fails still reports
        // CANCELLED.
        if (state != TaskState.CANCELLED) {
            state = endState;
        }
    }

    public void load(Context context, String fileName) throws IOException {
        start();
        try {
            StringBuilder text = new StringBuilder();
            // A missing file ends the load as FAILED through the IOException handler.
            InputStream in = context.openFileInput(fileName);
            try {
                Reader reader = new InputStreamReader(in, "UTF-8");
                char[] buffer = new char[4096];
                // Cancellation is checked before each read of up to 4096 chars, so a cancel stops
                // the load within one buffer.
                for (int n; !isCancelled() && (n = reader.read(buffer)) != -1; ) {
                    text.append(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // A cancelled load leaves the earlier JSON and timestamp in place.
            if (!isCancelled()) {
                saved = new JSONObject(text.toString());
                // A file without a numeric timestamp throws JSONException, which reaches the
                // caller as an IOException.
                timestamp = saved.getLong("timestamp");
            }
            end(TaskState.FINISHED);
        } catch (IOException e) {
            end(TaskState.FAILED);
            throw e;
        } catch (JSONException e) {
            end(TaskState.FAILED);
            throw new IOException(e);
        }
    }

    public void read(Context context, String fileName) throws IOException { load(context, fileName); }

    public void readFile(Context context, String fileName) throws IOException { load(context, fileName); }

    /**
     * The playlist of the file that load read.
     */
    public Playlist getPlaylist(Context context) throws IOException {
        try {
            // Needs a load that parsed a file first, because saved is set only there.
            JSONObject json = saved.getJSONObject("playlist");
            JSONArray tracks = json.getJSONArray("tracks");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                // uri and source are required, while title and description may be missing and
                // become null. An unknown source name throws IllegalArgumentException, which is
                // not wrapped.
                items.add(new AudioItem(track.getString("uri"), string(track, "title"),
                        string(track, "description"), AudioTrackSource.valueOf(track.getString("source"))));
            }
            // id, folder, creationTime, playOrder, repeatMode and currentIndex must be present;
            // the other strings and loadMode read as null.
            Playlist result = new Playlist(json.getString("id"), string(json, "title"),
                    string(json, "description"), string(json, "language"), string(json, "version"),
                    string(json, "category"), string(json, "imageUrl"), json.getString("folder"),
                    json.getLong("creationTime"), json.isNull("loadMode") ? null
                    : PlaylistLoadMode.valueOf(json.getString("loadMode")), string(json, "owner"), items);
            result.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
            result.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            result.setCurrentIndex(json.getInt("currentIndex"));
            return result;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public Playlist toPlaylist(Context context) throws IOException { return getPlaylist(context); }

    public Playlist buildPlaylist(Context context) throws IOException { return getPlaylist(context); }

    public Playlist createPlaylist(Context context) throws IOException { return getPlaylist(context); }

    public Playlist read(Context context) throws IOException { return getPlaylist(context); }

    /**
     * isNull is true for a missing key as well as for JSON null.
     */
    private static String string(JSONObject json, String name) throws JSONException {
        return json.isNull(name) ? null : json.getString(name);
    }

    public void save(Context context, String fileName) throws IOException {
        start();
        try {
            JSONArray tracks = new JSONArray();
            // Needs a storage made with a playlist.
            for (AudioItem item : playlist.getTracks()) {
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("source", item.getSource().name()));
            }
            // org.json leaves out a key whose value is null, so id and folder must be non-null for
            // getPlaylist to read the file back.
            JSONObject json = new JSONObject()
                    .put("id", playlist.id).put("title", playlist.title)
                    .put("description", playlist.description).put("language", playlist.language)
                    .put("version", playlist.version).put("category", playlist.category)
                    .put("imageUrl", playlist.imageUrl).put("folder", playlist.folder)
                    .put("creationTime", playlist.creationTime).put("loadMode", playlist.loadMode)
                    .put("owner", playlist.owner).put("playOrder", playlist.getPlayOrder())
                    .put("repeatMode", playlist.getRepeatMode())
                    .put("currentIndex", playlist.getCurrentIndex()).put("tracks", tracks);
            // The save time is taken here and stored beside the playlist, apart from creationTime.
            byte[] bytes = new JSONObject().put("timestamp", System.currentTimeMillis())
                    .put("playlist", json).toString().getBytes("UTF-8");
            // The bytes are ready before the file opens, so a cancel seen here leaves any existing
            // file untouched. A cancel after this check does not stop the write.
            if (isCancelled()) {
                throw new InterruptedIOException("Saving " + fileName + " was cancelled");
            }
            // MODE_PRIVATE replaces the file's contents rather than appending to them.
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            end(TaskState.FINISHED);
        } catch (IOException e) {
            // The InterruptedIOException from a cancel also arrives here, but end keeps the state
            // CANCELLED.
            end(TaskState.FAILED);
            throw e;
        } catch (JSONException e) {
            end(TaskState.FAILED);
            throw new IOException(e);
        }
    }

    public void write(Context context, String fileName) throws IOException { save(context, fileName); }

    public void writeFile(Context context, String fileName) throws IOException { save(context, fileName); }
}
