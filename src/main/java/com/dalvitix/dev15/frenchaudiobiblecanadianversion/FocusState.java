package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Audio focus held by the playback service.
 */
public enum FocusState {
    NoFocusNoDuck, NoFocusCanDuck, Focused
}
