package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * A live stream server's status line (Shoutcast 7.html): listeners, stream status, bitrate and
 * the song now playing.
 */
public final class StreamMetadata {

    /**
     * The object returned by empty(); callers compare against it by identity, since a real reading
     * could hold the same values.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Takes the values in the order of the status line: CURRENTLISTENERS, STREAMSTATUS,
     * PEAKLISTENERS, MAXLISTENERS, UNIQUELISTENERS, BITRATE, SONGTITLE.
     */
    public StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
                          int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // A null title becomes empty here, which is what lets getSongTitle never return null.
        this.songTitle = songTitle != null ? songTitle : "";
    }

    /**
     * The one "no data" instance; callers compare against it by identity.
     */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getListeners() { return getCurrentListeners(); }

    /**
     * Non-zero when the stream is up.
     */
    public int getStatus() {
        return status;
    }

    public int getStreamStatus() { return getStatus(); }

    public int getOnlineStatus() { return getStatus(); }

    /**
     * Returns the raw status int, not a boolean; test it against zero.
     */
    public int isOnline() { return getStatus(); }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    /**
     * getListenerLimit and getTotalListeners both return the unique listener count, not
     * maxListeners.
     */
    public int getListenerLimit() { return getUniqueListeners(); }

    public int getTotalListeners() { return getUniqueListeners(); }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Never null.
     */
    public String getSongTitle() {
        return songTitle;
    }

    /**
     * All six title names below return the song title, including getName and getDescription.
     */
    public String getTitle() { return getSongTitle(); }

    public String getStreamTitle() { return getSongTitle(); }

    public String getCurrentSong() { return getSongTitle(); }

    public String getName() { return getSongTitle(); }

    public String getStreamName() { return getSongTitle(); }

    public String getDescription() { return getSongTitle(); }
}
