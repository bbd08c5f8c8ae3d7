package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * The attributes SlidingPanel reads; index 0 is its animation duration.
 */
final class PanelStyleable {

    /**
     * This is the same array as R.styleable.SlidingPanel, not a copy.
     */
    static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
