package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * A TrackInfoListener3 under the name some screens' callbacks implement.
 */
public interface MetadataListener extends TrackInfoListener3 {
}
