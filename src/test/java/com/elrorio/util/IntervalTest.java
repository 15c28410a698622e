/*
 * Interval(5, 7) hands out 5, 6, 7 and wraps to 5; each release steps one value down, wrapping
 * from 5 to 7.
 */
package com.elrorio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntervalTest {

    @Test
    public void acquireAndReleaseWrapAroundTheBounds() {
        Interval interval = new Interval(5, 7);
        assertEquals(5, interval.acquire());
        assertEquals(6, interval.acquire());
        assertEquals(7, interval.acquire());
        assertEquals(5, interval.acquire());
        // After the fourth acquire returned 5, release gives 6, then 5, then wraps to 7.
        assertEquals(6, interval.release());
        assertEquals(5, interval.release());
        assertEquals(7, interval.release());
    }
}
