package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * How a track is played: from a local file, streamed from a remote file, or from a live stream.
 */
public enum PlayerType {
    LOCAL, STREAM, LIVE_STREAM;

    public boolean isLiveStream() {
        // STREAM is a remote file, not a live one, so it returns false.
        return this == LIVE_STREAM;
    }
}
