/*
 * Wraps a millisecond TimeInterval and hands sleeping to it, so an interrupt ends the sleep early
 * and leaves the thread's interrupt flag set.
 */
package com.elrorio.util;

/**
 * A period to sleep, given in milliseconds.
 */
public final class TimePeriod {
    private final TimeInterval interval;

    private TimePeriod(long millis) {
        this.interval = TimeInterval.of(millis);
    }

    public static TimePeriod of(long millis) {
        return new TimePeriod(millis);
    }

    public void sleep() {
        interval.sleep();
    }
}
