package com.elrorio.util;

/**
 * Not-null guards for arguments; the checks themselves live in {@link Preconditions}.
 */
public final class Arguments {

    private Arguments() {
    }

    public static void checkNotNull(Object value) {
        Preconditions.checkNotNull(value);
    }

    public static void requireNonNull(Object value) {
        Preconditions.checkNotNull(value);
    }

    public static void notNull(Object value) {
        Preconditions.checkNotNull(value);
    }
}
