/*
 * Collects playlist details through chained setters, many of which only forward to one main
 * setter, turns track arrays into AudioItems, and then makes the Playlist in build(). Every way of
 * adding tracks appends to one list in call order, so old tracks copied in before new arrays stay
 * first, and setEndTrack trims that list in place. A volatile state goes from PENDING to RUNNING
 * on the first array add, to FINISHED on build, and to CANCELLED on cancel. A cancelled builder
 * stops adding entries, and its build returns null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen builds one from its four track arrays (_track_files, _track_titles,
 * _track_descriptions, _track_types), or only the id for the playlist manager to expand; the
 * manager copies the old playlist's details and tracks and adds the tracks of the arrays. A remote
 * entry without a scheme is taken relative to the audio server, the system property
 * "audio.server.url" (default http://localhost:8765/). The manager may cancel the build from
 * another thread.
 */
public class PlaylistBuilder {

    private String id;
    private String title;
    private String description;
    private String language;
    private String version;
    private String category;
    private String imageUrl;
    /**
     * Null means build derives the folder from the id.
     */
    private String folder;
    /**
     * Defaults to when the builder was made, not when build runs.
     */
    private long creationTime = System.currentTimeMillis();
    /**
     * Stays null unless a load mode is set, and build passes it on as null.
     */
    private PlaylistLoadMode loadMode;
    private String owner;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Stays -1 unless a current track is set; build passes it on with no range check against the
     * tracks.
     */
    private int currentIndex = -1;
    /**
     * One list for every add method, in the order the tracks were added.
     */
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * Volatile so that a cancel from another thread is seen by the next isCancelled check, such as
     * the one in the addTracks loop.
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * Keeps nothing from the context, so id and folder are both null; setId or setDirectory must
     * be called before build.
     */
    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Null when cancelled.
     */
    public Playlist build() {
        // A cancelled builder makes no playlist, so callers of build and expand must handle null.
        if (isCancelled()) {
            return null;
        }
        // Example: id "bible/genesis" gives folder "bible", and id "genesis" gives "". A folder
        // that was set wins, even an empty one. With no folder and a null id, lastIndexOf throws
        // NullPointerException.
        String playlistFolder = folder != null ? folder
                : id.lastIndexOf('/') != -1 ? id.substring(0, id.lastIndexOf('/')) : "";
        Playlist playlist = new Playlist(id, title, description, language, version, category, imageUrl,
                playlistFolder, creationTime, loadMode, owner, tracks);
        // Play order, repeat mode and index are set after construction, with defaults SEQUENTIAL,
        // OFF and -1.
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        playlist.setCurrentIndex(currentIndex);
        // After this, isRunning, isFinishing and isExpanding all return false.
        state = TaskState.FINISHED;
        return playlist;
    }

    /**
     * Same as build, including null when cancelled.
     */
    public Playlist expand() { return build(); }

    /**
     * Any later addTracks adds nothing, and a later build returns null.
     */
    public void cancel() {
        state = TaskState.CANCELLED;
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

    /**
     * isFinishing and isExpanding are true only while RUNNING, that is, after an array add and
     * before build or cancel.
     */
    public boolean isFinishing() { return isRunning(); }

    public boolean isExpanding() { return isRunning(); }

    /**
     * Adds one track per entry of the four arrays; the kind of each comes from its type, "asset",
     * "file" or "stream".
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only a pending builder starts running. A cancelled or finished builder keeps its state,
        // and a cancelled one adds nothing.
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
        // Stops at files.length, so titles, descriptions and types need at least as many entries,
        // or ArrayIndexOutOfBoundsException is thrown. Cancellation is checked before each entry,
        // and tracks added before a cancel remain.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            AudioTrackSource source = AudioTrackSource.fromType(types[i]);
            String uri = files[i];
            if (source != AudioTrackSource.ASSET && Uri.parse(uri).getScheme() == null) {
                // The property is read for each entry, so a change made during the loop applies to
                // the remaining entries.
                String server = System.getProperty("audio.server.url", "http://localhost:8765/");
                uri = server + (server.endsWith("/") ? "" : "/") + uri;
            }
            tracks.add(new AudioItem(uri, titles[i], descriptions[i], source));
        }
        return this;
    }

    /**
     * This and the array aliases below all append and never replace, so calling two of them adds
     * both sets.
     */
    public PlaylistBuilder setTracks(String[] files, String[] titles, String[] descriptions, String[] types) { return addTracks(files, titles, descriptions, types); }

    public PlaylistBuilder withTrackResources(String[] files, String[] titles, String[] descriptions, String[] types) { return addTracks(files, titles, descriptions, types); }

    public PlaylistBuilder addTrackInfo(String[] files, String[] titles, String[] descriptions, String[] types) { return addTracks(files, titles, descriptions, types); }

    public PlaylistBuilder setResources(String[] files, String[] titles, String[] descriptions, String[] types) { return addTracks(files, titles, descriptions, types); }

    public PlaylistBuilder withTrackArrays(String[] files, String[] titles, String[] descriptions, String[] types) { return addTracks(files, titles, descriptions, types); }

    public PlaylistBuilder withTracks(String[] files, String[] titles, String[] descriptions, String[] types) { return addTracks(files, titles, descriptions, types); }

    public PlaylistBuilder setTrackResources(String[] files, String[] titles, String[] descriptions, String[] types) { return addTracks(files, titles, descriptions, types); }

    /**
     * Adds the tracks of the four string arrays with these resource ids.
     */
    public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        // getStringArray throws Resources.NotFoundException for an unknown id. The arrays must
        // meet the same length rule as addTracks.
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
    }

    public PlaylistBuilder setResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) { return setTracks(context, filesResId, titlesResId, descriptionsResId, typesResId); }

    public PlaylistBuilder fromResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) { return setTracks(context, filesResId, titlesResId, descriptionsResId, typesResId); }

    public PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) { return setTracks(context, filesResId, titlesResId, descriptionsResId, typesResId); }

    /**
     * Adds tracks that are already built, such as those of the playlist being expanded.
     */
    public PlaylistBuilder setTracks(List<AudioItem> items) {
        // Appends without changing state, so a builder given only ready-made tracks stays PENDING.
        // A null list throws NullPointerException.
        tracks.addAll(items);
        return this;
    }

    public PlaylistBuilder withTracks(List<AudioItem> items) { return setTracks(items); }

    public PlaylistBuilder setEntries(List<AudioItem> items) { return setTracks(items); }

    public PlaylistBuilder with(List<AudioItem> items) { return setTracks(items); }

    /**
     * Keeps the tracks added so far up to this index.
     */
    public PlaylistBuilder setEndTrack(int index) {
        // Clears everything after index through a sublist view. Example: with 5 tracks, index 2
        // keeps tracks 0 to 2, and index -1 or lower clears all. An index of 5 or more throws
        // IndexOutOfBoundsException. Tracks added later are not affected.
        tracks.subList(Math.max(index + 1, 0), tracks.size()).clear();
        return this;
    }

    public PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public PlaylistBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistBuilder withTitle(String title) { return setTitle(title); }

    public PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistBuilder withDescription(String description) { return setDescription(description); }

    public PlaylistBuilder setLanguage(String language) {
        this.language = language;
        return this;
    }

    public PlaylistBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public PlaylistBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    public PlaylistBuilder withCategory(String category) { return setCategory(category); }

    /**
     * setType, setTrackType and setBook all set the playlist category.
     */
    public PlaylistBuilder setType(String category) { return setCategory(category); }

    public PlaylistBuilder withType(String category) { return setCategory(category); }

    public PlaylistBuilder setTrackType(String category) { return setCategory(category); }

    public PlaylistBuilder setBook(String category) { return setCategory(category); }

    public PlaylistBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * The assets folder; by default the part of the id before its last slash.
     */
    public PlaylistBuilder setDirectory(String folder) {
        // Passing null brings back the default taken from the id.
        this.folder = folder;
        return this;
    }

    public PlaylistBuilder setCreatedAt(long creationTime) {
        this.creationTime = creationTime;
        return this;
    }

    /**
     * There is no separate update time; this also writes creationTime.
     */
    public PlaylistBuilder setUpdatedAt(long creationTime) { return setCreatedAt(creationTime); }

    public PlaylistBuilder withTimestamp(long creationTime) { return setCreatedAt(creationTime); }

    /**
     * The with overloads are chosen by argument type: an int literal calls with(int) and sets the
     * current track, so a time needs a long such as 0L.
     */
    public PlaylistBuilder with(long creationTime) { return setCreatedAt(creationTime); }

    public PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistBuilder setSource(PlaylistLoadMode loadMode) { return setLoadMode(loadMode); }

    public PlaylistBuilder withSettings(PlaylistLoadMode loadMode) { return setLoadMode(loadMode); }

    public PlaylistBuilder with(PlaylistLoadMode loadMode) { return setLoadMode(loadMode); }

    public PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    public PlaylistBuilder setOrder(PlayOrder playOrder) { return setPlayOrder(playOrder); }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder setRepeat(RepeatMode repeatMode) { return setRepeatMode(repeatMode); }

    /**
     * The class name of the screen the playlist belongs to.
     */
    public PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistBuilder setActivityClassName(String owner) { return setOwner(owner); }

    public PlaylistBuilder setClassName(String owner) { return setOwner(owner); }

    public PlaylistBuilder setActivityName(String owner) { return setOwner(owner); }

    public PlaylistBuilder setOwnerClassName(String owner) { return setOwner(owner); }

    public PlaylistBuilder setOwnerClass(String owner) { return setOwner(owner); }

    /**
     * There is no range check here; build gives the index to the playlist as it is.
     */
    public PlaylistBuilder setCurrentTrack(int index) {
        this.currentIndex = index;
        return this;
    }

    public PlaylistBuilder withCurrentTrack(int index) { return setCurrentTrack(index); }

    public PlaylistBuilder withPosition(int index) { return setCurrentTrack(index); }

    public PlaylistBuilder setStartTrack(int index) { return setCurrentTrack(index); }

    public PlaylistBuilder with(int index) { return setCurrentTrack(index); }
}
