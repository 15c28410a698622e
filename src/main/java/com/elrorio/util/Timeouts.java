package com.elrorio.util;

/**
 * Timeout conversions.
 */
public final class Timeouts {

    private Timeouts() {
    }

    /** A timeout in milliseconds as a socket SO_TIMEOUT value (0 = none). */
    public static Integer socketTimeout(long millis) {
        return Integer.valueOf((int) Math.max(0L, Math.min(millis, Integer.MAX_VALUE)));
    }
}
