/*
 * Checks TimeFormatter.format on milliseconds, with hours shown only from one hour on.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void formatsTheTimesTheScreensShow() {
        assertEquals("0:00", TimeFormatter.format(0));
        // 725999 ms shows as 12:05: the fraction of a second is dropped.
        assertEquals("12:05", TimeFormatter.format(725_999));
        assertEquals("1:02:05", TimeFormatter.format(3_725_000));
    }
}
