package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * A span of time, given in milliseconds.
 */
public final class TimeInterval {
    public final long value;
    public final TimeUnit unit;

    private TimeInterval(long value, TimeUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public static TimeInterval of(long millis) {
        return new TimeInterval(millis, TimeUnit.MILLISECONDS);
    }

    public long toMillis() {
        return unit.toMillis(value);
    }

    /** Sleeps for this interval; an interrupt ends the sleep early and stays set on the thread. */
    public void sleep() {
        try {
            unit.sleep(value);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
