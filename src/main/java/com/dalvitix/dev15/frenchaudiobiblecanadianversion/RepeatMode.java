/*
 * Repeat setting of playback: off, repeat one track, or repeat all tracks.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
