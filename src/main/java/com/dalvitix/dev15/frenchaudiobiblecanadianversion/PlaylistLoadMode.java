/*
 * Load mode with one value; builders leave it null when unset.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

public enum PlaylistLoadMode {
    AUTOMATIC
}
