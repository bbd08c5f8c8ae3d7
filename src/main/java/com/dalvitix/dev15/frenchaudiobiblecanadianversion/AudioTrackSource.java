package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import java.util.Locale;

/**
 * The kind of a track, from its entry in the screen's track_types array: a bundled asset, a remote
 * audio file, or a live stream.
 */
public enum AudioTrackSource {
    /**
     * Each kind fixes the player type used for its tracks.
     */
    ASSET(PlayerType.LOCAL), FILE(PlayerType.STREAM), STREAM(PlayerType.LIVE_STREAM);

    final PlayerType playerType;

    AudioTrackSource(PlayerType playerType) {
        this.playerType = playerType;
    }

    static AudioTrackSource fromType(String type) {
        // Example: " file " gives FILE. Locale.ROOT keeps locale case rules from changing the
        // name; an unknown name throws IllegalArgumentException and a null throws
        // NullPointerException.
        return valueOf(type.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * A live stream: it is never downloaded, cached or set as a ringtone.
     */
    public boolean isLiveStream() {
        // Only STREAM is live; FILE is remote but not live.
        return this == STREAM;
    }

    public boolean isLive() { return isLiveStream(); }

    public boolean isStream() { return isLiveStream(); }

    /**
     * Already on the device, so nothing has to be downloaded.
     */
    public boolean isLocal() {
        // Only ASSET is on the device from the start.
        return this == ASSET;
    }

    public boolean isCached() { return isLocal(); }

    public boolean isAvailable() { return isLocal(); }

    public boolean isActive() { return isLocal(); }

    public boolean isVideo() { return isLocal(); }

    public boolean isReady() { return isLocal(); }

    public boolean isLoaded() { return isLocal(); }

    public boolean isComplete() { return isLocal(); }
}
