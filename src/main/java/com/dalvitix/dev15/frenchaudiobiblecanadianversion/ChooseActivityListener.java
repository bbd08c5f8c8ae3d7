package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Told when an activity is chosen; returning true means the choice was handled.
 */
interface ChooseActivityListener {

    boolean onChooseActivity();
}
