/*
 * Instances come only from of, which builds a TimeInterval from milliseconds; pause runs that
 * interval's sleep.
 */
package com.elrorio.util;

/**
 * A pause, given in milliseconds.
 */
public final class Delay {
    private final TimeInterval interval;

    private Delay(long millis) {
        this.interval = TimeInterval.of(millis);
    }

    public static Delay of(long millis) {
        return new Delay(millis);
    }

    public void pause() {
        interval.sleep();
    }
}
