/*
 * Declares a track-tag listener whose single entry point fans out to nine hook methods. Each hook
 * is an empty default, so an implementer overrides only the ones it needs.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Receives a track's tags from AssetInfoTask or FileTrackInfoTask. The tasks call
 * onTrackMetadata; each screen's callback overrides the one name it uses.
 */
public interface TrackInfoListener3 {

    /**
     * Passes the same metadata, unchanged, to all nine hooks in the order written. A listener that
     * overrides two hooks gets both calls, the earlier one first.
     */
    default void onTrackMetadata(TrackMetadata metadata) {
        onMetadataLoaded(metadata);
        onMetadataReceived(metadata);
        onMetadata(metadata);
        onTrackInfoLoaded(metadata);
        onMediaMetadataReceived(metadata);
        onMediaMetadata(metadata);
        onTrackInfo(metadata);
        onInfoReady(metadata);
        onTrackTags(metadata);
    }

    default void onMetadataLoaded(TrackMetadata metadata) { }

    default void onMetadataReceived(TrackMetadata metadata) { }

    default void onMetadata(TrackMetadata metadata) { }

    default void onTrackInfoLoaded(TrackMetadata metadata) { }

    default void onMediaMetadataReceived(TrackMetadata metadata) { }

    default void onMediaMetadata(TrackMetadata metadata) { }

    default void onTrackInfo(TrackMetadata metadata) { }

    default void onInfoReady(TrackMetadata metadata) { }

    default void onTrackTags(TrackMetadata metadata) { }
}
