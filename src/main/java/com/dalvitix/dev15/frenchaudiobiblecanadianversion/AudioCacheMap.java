/*
 * Keeps one CacheItem per download uri, in insertion order, and serves the reads and writes of the
 * RingtoneTask interface. Writes go through entry, which creates an item on first use, while reads
 * go through getItem, which never adds one; only status changes reach the listener. The map
 * travels between services and disk as a Parcel, so writeToParcel and CREATOR must keep the same
 * field order, and since the listener is not parcelled a rebuilt map has none until setListener is
 * called.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download cache: uri to CacheItem. Setting an entry's state tells the listener. The cached
 * files go in the app's folder on external storage.
 */
public final class AudioCacheMap implements RingtoneTask, Parcelable {

    /**
     * Used by fileFor only to reach getDirectory, which reads no instance state.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Creates and stores a fresh item on first access, so every uri setter below adds the uri to
     * the map and hasItem turns true after any of them.
     */
    private CacheItem entry(String uriString) {
        CacheItem item = items.get(uriString);
        if (item == null) {
            item = new CacheItem(uriString);
            items.put(uriString, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String uriString) {
        CacheItem item = items.get(uriString);
        // An unknown uri gets CacheItem.empty() and is not stored, so reads never grow the map.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.dalvitix.dev15.frenchaudiobiblecanadianversion/cache/audio").getPath();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String uriString, int progress) {
        entry(uriString).progress = progress;
    }

    @Override
    public void setProgressAndStatus(String uriString, int progress, CacheState status) {
        // Progress is stored before setStatus fires the listener, so the listener already sees the
        // new progress.
        setProgress(uriString, progress);
        setStatus(uriString, status);
    }

    @Override
    public void setStatus(String uriString, CacheState status) {
        entry(uriString).state = status;
        if (listener != null) {
            // Only status changes are reported; progress, path and availability change silently.
            listener.onStatusChanged(uriString, status);
        }
    }

    @Override
    public void setPath(String uriString, String relPath) {
        entry(uriString).path = relPath;
    }

    @Override
    public void setAvailable(String uriString, boolean available) {
        entry(uriString).available = available;
    }

    @Override
    public boolean hasItem(String uriString) {
        return items.containsKey(uriString);
    }

    @Override
    public boolean isDownloaded(String uriString) {
        return getItem(uriString).available;
    }

    @Override
    public CacheState getStatus(String uriString) {
        return getItem(uriString).state;
    }

    @Override
    public String getPath(String uriString) {
        return getItem(uriString).path;
    }

    @Override
    public String getFileName(String uriString) {
        return new File(getPath(uriString)).getName();
    }

    /**
     * A file in the cache folder named after the uri, e.g. "1a2b3c_genese_02.mp3".
     */
    @Override
    public String createPath(String uriString) {
        return fileFor(uriString).getPath();
    }

    /**
     * Prefixes the last path segment with the hex hash of the whole uri, so ".../a/genese_02.mp3"
     * and ".../b/genese_02.mp3" get different file names unless their hashes collide.
     */
    static File fileFor(String uriString) {
        return new File(EMPTY.getDirectory(),
                Integer.toHexString(uriString.hashCode()) + "_" + new File(uriString).getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Layout is the item count, then per item the uri, path, progress, state name and 1 or 0
        // for available; createFromParcel reads back in this exact order.
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            out.writeString(item.uriString);
            out.writeString(item.path);
            out.writeInt(item.progress);
            out.writeString(item.state.name());
            out.writeInt(item.available ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = in.readInt(); n > 0; n--) {
                // entry adds the uri, so a uri written twice would end as one item holding the
                // later values.
                CacheItem item = map.entry(in.readString());
                item.path = in.readString();
                item.progress = in.readInt();
                item.state = CacheState.valueOf(in.readString());
                item.available = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
