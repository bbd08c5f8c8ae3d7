/*
 * Holds one track as a value fixed at construction, identified by its uri string alone. Type
 * checks compare the source against AudioTrackSource constants, and identity checks compare uri
 * strings. Most getters delegate to a few core getters, so a caller can use any of them and get
 * the same value. Parcelling writes uri, title, description and the source's enum name in that
 * order, and CREATOR reads them back in the same order.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One track of a playlist: its uri (an asset file name inside the playlist's folder, or the URL of
 * a remote file or live stream), title, description and kind. The track arrays carry no credits,
 * so artist, album and year are null.
 */
public final class AudioItem implements Parcelable {

    /**
     * A single shared instance is returned by empty() and none(), so callers can test for it by
     * reference. Its source is ASSET, so isAsset() reports true for it.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", AudioTrackSource.ASSET);

    /**
     * The uri is the track's identity: isSameAs, getLocalFile, getAssetPath and the parcel all use
     * it.
     */
    private final String uri;
    private final String title;
    private final String description;
    /**
     * The source decides isAsset, isDownloadable, isRemote and getPlayerType. writeToParcel calls
     * name() on it, so it has to be non-null for the item to be parcelled.
     */
    private final AudioTrackSource source;

    /**
     * Takes no copies and makes no null checks. isSameAs calls uri.equals on this item, so that
     * call needs a non-null uri.
     */
    AudioItem(String uri, String title, String description, AudioTrackSource source) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.source = source;
    }

    /**
     * Stands for "no current item"; it matches no real item.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    public static AudioItem none() { return empty(); }

    public String getUri() {
        return uri;
    }

    public String getUrl() { return getUri(); }

    public String getKey() { return getUri(); }

    public String getPath() { return getUri(); }

    public String getId() { return getUri(); }

    public String getFileName() { return getUri(); }

    public String getName() { return getUri(); }

    public String getReference() { return getUri(); }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() { return getDescription(); }

    public String getDetails() { return getDescription(); }

    public String getSubtitle() { return getDescription(); }

    public String getArtist() {
        return null;
    }

    public String getArticle() { return getArtist(); }

    public String getBook() { return getArtist(); }

    public String getPerformer() { return getArtist(); }

    public String getAlbum() {
        return null;
    }

    public String getChapter() { return getAlbum(); }

    public String getComposer() { return getAlbum(); }

    public String getYear() {
        return null;
    }

    public String getAuthor() { return getYear(); }

    public String getVerse() { return getYear(); }

    public String getSongwriter() { return getYear(); }

    public String getAlbumArtist() { return getYear(); }

    public AudioTrackSource getSource() {
        return source;
    }

    public AudioTrackSource getType() { return getSource(); }

    public AudioTrackSource getTrackType() { return getSource(); }

    public AudioTrackSource getMediaType() { return getSource(); }

    public AudioTrackSource getLocation() { return getSource(); }

    public AudioTrackSource getSchedule() { return getSource(); }

    public AudioTrackSource getCacheEntry() { return getSource(); }

    public AudioTrackSource getCacheInfo() { return getSource(); }

    public AudioTrackSource getDownloadInfo() { return getSource(); }

    public PlayerType getPlayerType() {
        // Reads the playerType field held by the source constant.
        return source.playerType;
    }

    /**
     * Where the download cache keeps this track.
     */
    public File getLocalFile() {
        return AudioCacheMap.fileFor(uri);
    }

    /**
     * Bundled with the app, in the assets folder.
     */
    public boolean isAsset() {
        return source == AudioTrackSource.ASSET;
    }

    public boolean isLocalAsset() { return isAsset(); }

    /**
     * The asset's path: its file name inside the playlist's folder, if there is one.
     */
    public String getAssetPath(String folder) {
        // The folder and uri are joined with a slash. For example, folder "book" and uri
        // "track1.mp3" give "book/track1.mp3", while a null or zero-length folder returns
        // "track1.mp3" unchanged.
        return folder != null && folder.length() > 0 ? folder + "/" + uri : uri;
    }

    /**
     * A remote file, which can be downloaded to the cache.
     */
    public boolean isDownloadable() {
        // True only for FILE.
        return source == AudioTrackSource.FILE;
    }

    public boolean isCacheable() { return isDownloadable(); }

    public boolean needsDownload() { return isDownloadable(); }

    public boolean isStreamable() { return isDownloadable(); }

    public boolean hasRemoteSource() { return isDownloadable(); }

    public boolean hasSchedule() { return isDownloadable(); }

    public boolean isLocal() { return isDownloadable(); }

    /**
     * Played from the network; its URL is added to the now-playing and shared text.
     */
    public boolean isRemote() {
        // True for every source other than ASSET, so a FILE item is both remote and downloadable.
        return source != AudioTrackSource.ASSET;
    }

    public boolean hasFileName() { return isRemote(); }

    public boolean isUriShown() { return isRemote(); }

    public boolean hasReference() { return isRemote(); }

    public boolean isLink() { return isRemote(); }

    public boolean shouldShowUri() { return isRemote(); }

    public boolean showsLocation() { return isRemote(); }

    public boolean hasSubtitle() { return isRemote(); }

    public boolean shouldShareUri() { return isRemote(); }

    public boolean isSameAs(AudioItem other) {
        // Only the uri is compared; title, description and source are ignored. A null other gives
        // false.
        return other != null && uri.equals(other.uri);
    }

    public boolean isSameItem(AudioItem other) { return isSameAs(other); }

    public boolean matches(AudioItem other) { return isSameAs(other); }

    public boolean isSameTrack(AudioItem other) { return isSameAs(other); }

    /**
     * Null-safe: two nulls are the same.
     */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        // The reference test covers two nulls and the same instance. If only b is null, isSameAs
        // returns false; if only a is null, the && stops before any call.
        return a == b || (a != null && a.isSameAs(b));
    }

    public static boolean areEqual(AudioItem a, AudioItem b) { return isSameItem(a, b); }

    public static boolean isSame(AudioItem a, AudioItem b) { return isSameItem(a, b); }

    public static boolean areSame(AudioItem a, AudioItem b) { return isSameItem(a, b); }

    public static boolean same(AudioItem a, AudioItem b) { return isSameItem(a, b); }

    public static boolean isSameTrack(AudioItem a, AudioItem b) { return isSameItem(a, b); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(source.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow the write order.
            // valueOf throws IllegalArgumentException if the stored name is not an
            // AudioTrackSource constant.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    AudioTrackSource.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
