package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Formats a play time in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
 */
final class TimeFormatter {

    static String format(int ms) {
        // The value is cut to whole seconds, so 3725999 ms gives "1:02:05" and 59999 ms gives
        // "0:59".
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        if (hours > 0)
            return String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    static String formatTime(int ms) { return format(ms); }
}
