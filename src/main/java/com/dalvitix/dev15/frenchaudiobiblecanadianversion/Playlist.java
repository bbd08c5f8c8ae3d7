/*
 * Holds a copied, fixed list of tracks together with a mutable playback cursor: the current index,
 * the play order, the repeat mode and a stored playback state. Navigation turns the current track
 * index into a position in play order, steps that position, applies the repeat rules and turns the
 * position back into a track index. In sequential order a position equals the track index; in
 * SHUFFLE order it is the track's place in a permutation. That permutation is made at construction
 * and again on each shuffle call. Identity checks compare only ids, so separately loaded copies
 * count as the same playlist. Most one-line methods are aliases that forward to a fuller method.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current track, a play order (with its shuffled order) and a
 * repeat mode. PlaylistBuilder and PlaylistStorage make it. Its id, e.g.
 * "Audio40966/playlist_351358_214224_40966", names it; the part before the slash is the assets
 * folder of its bundled tracks.
 */
public final class Playlist {

    /**
     * Must be non-null, because isSamePlaylist calls equals on it.
     */
    final String id;
    final String title;
    final String description;
    final String language;
    final String version;
    final String category;
    final String imageUrl;
    final String folder;
    final long creationTime;
    final PlaylistLoadMode loadMode;
    final String owner;
    /**
     * The constructor makes a private copy, so later changes to the caller's list do not reach
     * this one.
     */
    private final List<AudioItem> items;
    /**
     * A permutation of 0..size-1 that maps a play position to a track index under SHUFFLE. For
     * example, [2, 0, 1] makes track 2 play first, then 0, then 1.
     */
    private final List<Integer> shuffledOrder = new ArrayList<Integer>();
    /**
     * -1 means no current track. setCurrentIndex does no range check; for an out-of-range value,
     * getCurrentItem gives null.
     */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * This state is only stored here; no method of this class reads it.
     */
    private PlaybackState state = PlaybackState.Stopped;

    Playlist(String id, String title, String description, String language, String version,
             String category, String imageUrl, String folder, long creationTime,
             PlaylistLoadMode loadMode, String owner, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.language = language;
        this.version = version;
        this.category = category;
        this.imageUrl = imageUrl;
        this.folder = folder;
        this.creationTime = creationTime;
        this.loadMode = loadMode;
        this.owner = owner;
        this.items = new ArrayList<AudioItem>(items);
        // The identity order 0..n-1 is built first, so shuffledOrder has exactly one entry per
        // track.
        for (int i = 0; i < items.size(); i++) {
            shuffledOrder.add(i);
        }
        // The order is shuffled up front, so switching to SHUFFLE later uses it without another
        // shuffle call.
        shuffle();
    }

    /**
     * True when the track types name a live stream: such a list is built by the playlist manager
     * (EXPAND), saved and loaded again, rather than built directly from the arrays.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
        // Returns at the first live-stream type; an empty array gives false.
        for (String type : context.getResources().getStringArray(trackTypesResId)) {
            if (AudioTrackSource.fromType(type).isLiveStream()) {
                return true;
            }
        }
        return false;
    }

    public static boolean canExpand(Context context, int trackTypesResId, int trackFilesResId) {
        return isExpandable(context, trackTypesResId, trackFilesResId);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() { return getTitle(); }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }

    public String getVersion() {
        return version;
    }

    public String getCategory() {
        return category;
    }

    public String getType() { return getCategory(); }

    public String getTrackType() { return getCategory(); }

    public String getBook() { return getCategory(); }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getArtwork() { return getImageUrl(); }

    public String getFolder() {
        return folder;
    }

    public String getAudioFolder() { return getFolder(); }

    public String getAssetFolder() { return getFolder(); }

    public String getDirectory() { return getFolder(); }

    public long getCreationTime() {
        return creationTime;
    }

    public long getTimestamp() { return getCreationTime(); }

    public long getCreatedAt() { return getCreationTime(); }

    /**
     * A playlist is not changed after it is built, so it was last updated when it was created.
     */
    public long getUpdatedAt() { return getCreationTime(); }

    public PlaylistLoadMode getLoadMode() {
        return loadMode;
    }

    public PlaylistLoadMode getFlags() { return getLoadMode(); }

    public PlaylistLoadMode getSettings() { return getLoadMode(); }

    public List<AudioItem> getTracks() {
        // This is a read-only view of the internal list, so modifying calls on it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(items);
    }

    public List<AudioItem> getEntries() { return getTracks(); }

    public int size() {
        return items.size();
    }

    public int getCount() { return size(); }

    public int getEndTrack() {
        // Gives -1 for an empty playlist.
        return size() - 1;
    }

    public AudioItem getItem(int index) {
        // An out-of-range index gives null instead of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem get(int index) { return getItem(index); }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public String getItemUri(int index) {
        // The index must be valid; otherwise getItem returns null and this call throws
        // NullPointerException.
        return getItem(index).getUri();
    }

    public String getUriAt(int index) { return getItemUri(index); }

    public String getTrackKey(int index) { return getItemUri(index); }

    public String getEntry(int index) { return getItemUri(index); }

    public String getTrackUri(int index) { return getItemUri(index); }

    public String getFileName(int index) { return getItemUri(index); }

    public String getItemName(int index) { return getItemUri(index); }

    public int indexOf(AudioItem item) {
        // Matches by uri rather than by reference, so an item taken from another copy of this
        // playlist is still found. A null item gives -1.
        return item != null ? indexOfUri(item.getUri()) : -1;
    }

    public int indexOfItem(AudioItem item) { return indexOf(item); }

    /**
     * -1 when no track has this uri.
     */
    public int indexOfUri(String uri) {
        // A linear scan that returns the first match, so when uris repeat, the later tracks are
        // never found.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String uri) { return indexOfUri(uri); }

    public int indexOfName(String uri) { return indexOfUri(uri); }

    public int indexOfReference(String uri) { return indexOfUri(uri); }

    /**
     * -1 when there is no current track.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPosition() { return getCurrentIndex(); }

    public int getCurrentTrack() { return getCurrentIndex(); }

    public int getStartTrack() { return getCurrentIndex(); }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void setCurrent(int index) { setCurrentIndex(index); }

    public void setCurrentTrack(int index) { setCurrentIndex(index); }

    public AudioItem getCurrentItem() {
        return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
    }

    public boolean isCurrentIndex(int index) {
        // -1 never counts as current, even while currentIndex is -1, so a not-found result from
        // indexOfUri is never reported as the current track.
        return index != -1 && index == currentIndex;
    }

    public boolean isCurrent(int index) { return isCurrentIndex(index); }

    public boolean isActive(int index) { return isCurrentIndex(index); }

    public boolean isPlayable(int index) { return isCurrentIndex(index); }

    public boolean isPlayingIndex(int index) { return isCurrentIndex(index); }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    public PlayOrder getOrder() { return getPlayOrder(); }

    public void setPlayOrder(PlayOrder playOrder) {
        // Does not reshuffle; SHUFFLE reuses the order made at construction or by the last shuffle
        // call.
        this.playOrder = playOrder;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlaybackState getState() {
        return state;
    }

    public PlaybackState getPlaybackState() { return getState(); }

    public PlaybackState getPlayerState() { return getState(); }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    public void setPlaybackState(PlaybackState state) { setState(state); }

    public void setPlayerState(PlaybackState state) { setState(state); }

    /**
     * Makes a new order for SHUFFLE play.
     */
    public void shuffle() {
        // currentIndex is kept, so the next advance continues from wherever the current track now
        // sits in the new order.
        Collections.shuffle(shuffledOrder);
    }

    private int positionOf(int index) {
        // Converts a track index to a play position. Under SHUFFLE, an index that is not in the
        // order, such as -1, gives -1, so the next position is 0.
        return playOrder == PlayOrder.SHUFFLE ? shuffledOrder.indexOf(index) : index;
    }

    private int indexAt(int position) {
        // The inverse of positionOf; the position must be within 0..size-1.
        return playOrder == PlayOrder.SHUFFLE ? shuffledOrder.get(position) : position;
    }

    /**
     * Moves to the next track in play order. A finished track (AUTOMATIC) is played again under
     * ONE_TRACK; after the last track the list starts over under ALL_TRACKS, and otherwise stays
     * and returns false.
     */
    public boolean advance(AdvanceReason reason) {
        // An empty list has no track to move to, even under a repeat mode.
        if (items.isEmpty()) {
            return false;
        }
        // Only an AUTOMATIC advance repeats the same track; any other reason moves on even under
        // ONE_TRACK. With no valid current track, the code falls through and starts at the first
        // position.
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return true;
        }
        // From currentIndex -1, the first call lands on position 0. Example: SEQUENTIAL order, 3
        // tracks, current track 2. Position 3 is past the end, so ALL_TRACKS wraps to 0, and any
        // other mode returns false with currentIndex unchanged.
        int position = positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    public boolean moveToNext(AdvanceReason reason) { return advance(reason); }

    public boolean moveNext(AdvanceReason reason) { return advance(reason); }

    public boolean next(AdvanceReason reason) { return advance(reason); }

    /**
     * Moves to the previous track in play order; before the first track it goes to the last one
     * under ALL_TRACKS, and otherwise stays on the first.
     */
    public void previous() {
        if (items.isEmpty()) {
            return;
        }
        // From position 0, or with no current track (position -1), this goes below zero.
        int position = positionOf(currentIndex) - 1;
        if (position < 0) {
            // Example with 4 tracks: ALL_TRACKS wraps to position 3, and any other mode stays at
            // position 0. Under SHUFFLE, the position is mapped back to a track index below.
            position = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        }
        currentIndex = indexAt(position);
    }

    public void moveToPrevious() { previous(); }

    public void movePrevious() { previous(); }

    public void playPrevious() { previous(); }

    /**
     * The same playlist (the same id), though perhaps another copy of it; false for null.
     */
    public boolean isSamePlaylist(Playlist other) {
        // Compares ids only, so separately loaded copies match even though each keeps its own
        // current track and order. All of the aliases below forward here.
        return other != null && id.equals(other.id);
    }

    public boolean matches(Playlist other) { return isSamePlaylist(other); }

    public boolean isSameAs(Playlist other) { return isSamePlaylist(other); }

    public boolean sameAs(Playlist other) { return isSamePlaylist(other); }

    public boolean isSame(Playlist other) { return isSamePlaylist(other); }

    public boolean containsPlaylist(Playlist other) { return isSamePlaylist(other); }

    public boolean hasSameFolder(Playlist other) { return isSamePlaylist(other); }

    public boolean isCompatibleWith(Playlist other) { return isSamePlaylist(other); }

    public boolean isCurrent(Playlist other) { return isSamePlaylist(other); }

    public boolean hasSameSource(Playlist other) { return isSamePlaylist(other); }

    public boolean isPlayingFrom(Playlist other) { return isSamePlaylist(other); }

    public boolean isSameList(Playlist other) { return isSamePlaylist(other); }

    public boolean isCurrentPlaylist(Playlist other) { return isSamePlaylist(other); }

    public boolean isSameKey(Playlist other) { return isSamePlaylist(other); }

    public boolean isEquivalentTo(Playlist other) { return isSamePlaylist(other); }

    public boolean sameSourceAs(Playlist other) { return isSamePlaylist(other); }

    public boolean hasSameItems(Playlist other) { return isSamePlaylist(other); }

    public boolean hasSameTracks(Playlist other) { return isSamePlaylist(other); }

    public boolean hasSameContent(Playlist other) { return isSamePlaylist(other); }

    public boolean canReplaceWith(Playlist other) { return isSamePlaylist(other); }

    public boolean hasSameOrder(Playlist other) { return isSamePlaylist(other); }

    public boolean hasSameShuffleOrder(Playlist other) { return isSamePlaylist(other); }

    public boolean sharesOrderWith(Playlist other) { return isSamePlaylist(other); }

    /**
     * Another copy of this same playlist, which may have moved on (current track, order) from this one.
     */
    public boolean isOtherCopyOf(Playlist other) { return isSamePlaylist(other) && other != this; }

    /**
     * This very instance.
     */
    public boolean isSameInstance(Object other) {
        // Tests reference identity, not equals; the aliases below do the same.
        return this == other;
    }

    public boolean isEqualTo(Object other) { return isSameInstance(other); }

    public boolean isIdentical(Object other) { return isSameInstance(other); }

    public boolean isSameAs(Object other) { return isSameInstance(other); }

    public boolean contentEquals(Object other) { return isSameInstance(other); }

    public boolean isSameContent(Object other) { return isSameInstance(other); }

    /**
     * The screens call one of these before comparing playlists. A playlist keeps no state shared
     * between instances, so there is nothing to prepare.
     */
    public static void prepare() {
    }

    /**
     * Each of these static methods forwards to the empty prepare, so calling any of them has no
     * effect.
     */
    public static void canMerge() { prepare(); }

    public static void checkConsistency() { prepare(); }

    public static void clearCache() { prepare(); }

    public static void currentWatermark() { prepare(); }

    public static void ensureInitialized() { prepare(); }

    public static void ensureLoaded() { prepare(); }

    public static void initialize() { prepare(); }

    public static void invalidateCache() { prepare(); }

    public static void newId() { prepare(); }

    public static void prepareComparison() { prepare(); }

    public static void prepareMerge() { prepare(); }

    public static void reset() { prepare(); }

    public static void syncState() { prepare(); }
}
