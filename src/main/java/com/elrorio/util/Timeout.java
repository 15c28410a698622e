package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * A timeout, given in milliseconds.
 */
public final class Timeout {
    public final long value;
    public final TimeUnit unit = TimeUnit.MILLISECONDS;

    private Timeout(long value) {
        this.value = value;
    }

    public static Timeout of(long millis) {
        return new Timeout(millis);
    }
}
