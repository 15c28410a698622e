/*
 * Every guard ends in one of two checks. notNull throws a NullPointerException with no message,
 * and isTrue throws an IllegalArgumentException with the given message. The other methods are
 * aliases or bound tests built on these two; lower bounds and ranges include their limits, and
 * greaterThan is strict.
 */
package com.elrorio.util;

/**
 * Argument guards: each method throws when its condition does not hold.
 */
public final class Checks {

    private Checks() {
    }

    public static void notNull(Object value) {
        if (value == null) throw new NullPointerException();
    }

    public static void checkNotNull(Object value) {
        notNull(value);
    }

    public static void check(Object value) {
        notNull(value);
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    public static void checkArgument(boolean condition, String message) {
        isTrue(condition, message);
    }

    public static void greaterThan(long value, long bound, String message) {
        // Strict: a value of 5 with a bound of 5 fails.
        isTrue(value > bound, message);
    }

    public static void checkGreaterThan(long value, long bound, String message) {
        greaterThan(value, bound, message);
    }

    public static void notLessThan(long value, long bound, String message) {
        // Inclusive: a value equal to the bound passes.
        isTrue(value >= bound, message);
    }

    public static void checkNotLessThan(long value, long bound, String message) {
        notLessThan(value, bound, message);
    }

    public static void checkMin(long value, long min, String message) {
        notLessThan(value, min, message);
    }

    public static void checkInRange(long value, long min, long max, String message) {
        // Both ends are included: min 1 and max 5 accept 1 and 5 and reject 0 and 6.
        isTrue(min <= value && value <= max, message);
    }

    public static void checkRange(long value, long min, long max, String message) {
        checkInRange(value, min, max, message);
    }
}
