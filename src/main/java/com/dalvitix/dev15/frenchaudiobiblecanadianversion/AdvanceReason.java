package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Why a playlist moves on: MANUAL for the Next button, AUTOMATIC when a track has finished.
 */
public enum AdvanceReason {
    /**
     * Declared order gives MANUAL ordinal 0 and AUTOMATIC ordinal 1.
     */
    MANUAL, AUTOMATIC
}
