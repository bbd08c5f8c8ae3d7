package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.graphics.Color;

/**
 * Parses a color string such as "#bebebe"; an unknown string throws IllegalArgumentException.
 */
final class ColorParser {

    static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * Same as parseColor, so it throws for the same strings.
     */
    static int parse(String color) { return parseColor(color); }
}
