/*
 * The two orders for playing a playlist: as listed, or shuffled.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

public enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
