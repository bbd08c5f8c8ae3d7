/*
 * One entry point fans each result out to ten named hooks.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Receives a live stream's status from RemoteInfoTask. The task calls onStreamMetadata; each
 * screen's callback overrides the one name it uses.
 */
public interface StreamInfoListener4 {

    /**
     * Calls all ten hooks in this fixed order, so a listener that overrides several gets each one
     * called per result. Overriding this method itself replaces the fan-out.
     */
    default void onStreamMetadata(StreamMetadata metadata) {
        onStreamInfoLoaded(metadata);
        onMetadataReceived(metadata);
        onTrackInfoLoaded(metadata);
        onOnlineMetadataReceived(metadata);
        onStreamInfoReceived(metadata);
        onInfoLoaded(metadata);
        onStreamInfo(metadata);
        onStreamMetadataLoaded(metadata);
        onInfoReceived(metadata);
        onOnlineInfo(metadata);
    }

    /**
     * Each hook does nothing by default, so a listener overrides only the names it needs.
     */
    default void onStreamInfoLoaded(StreamMetadata metadata) { }

    default void onMetadataReceived(StreamMetadata metadata) { }

    default void onTrackInfoLoaded(StreamMetadata metadata) { }

    default void onOnlineMetadataReceived(StreamMetadata metadata) { }

    default void onStreamInfoReceived(StreamMetadata metadata) { }

    default void onInfoLoaded(StreamMetadata metadata) { }

    default void onStreamInfo(StreamMetadata metadata) { }

    default void onStreamMetadataLoaded(StreamMetadata metadata) { }

    default void onInfoReceived(StreamMetadata metadata) { }

    default void onOnlineInfo(StreamMetadata metadata) { }
}
