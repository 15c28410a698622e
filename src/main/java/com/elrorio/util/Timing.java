package com.elrorio.util;

/**
 * Deadlines in milliseconds of the system clock.
 */
public final class Timing {

    private Timing() {
    }

    public static long deadline(long durationMillis) {
        return System.currentTimeMillis() + durationMillis;
    }

    public static boolean isExpired(long deadline) {
        return System.currentTimeMillis() > deadline;
    }
}
