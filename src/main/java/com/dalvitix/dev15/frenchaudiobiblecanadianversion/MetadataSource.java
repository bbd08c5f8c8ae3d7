package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * A task that reads a track's tags or a stream's status for the track-info dialog.
 */
public interface MetadataSource extends RingtoneTask {
}
