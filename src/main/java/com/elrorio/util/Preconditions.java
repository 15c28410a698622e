/*
 * Null fails with a NullPointerException, a failed condition with an IllegalArgumentException
 * carrying the given message, and a bad array slice with an IndexOutOfBoundsException. Most
 * methods are aliases that delegate to checkNotNull, checkArgument or checkAtLeast.
 */
package com.elrorio.util;

/**
 * Static precondition guards; each method throws when its condition does not hold.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) throw new NullPointerException();
    }

    public static void notNull(Object value) {
        checkNotNull(value);
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    public static void checkRange(long value, long min, long max, String message) {
        // Inclusive at both ends: the value may equal min or max.
        checkArgument(min <= value && value <= max, message);
    }

    public static void checkRange(byte[] array, int offset, int length) {
        checkNotNull(array);
        // The offset + length < 0 test catches int overflow: offset 1 with length
        // Integer.MAX_VALUE wraps to a negative sum that the length comparison alone would let
        // through.
        if (offset < 0 || length < 0 || offset + length > array.length || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
    }

    public static void checkAtLeast(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkMinimum(long value, long min, String message) {
        checkAtLeast(value, min, message);
    }

    public static void checkLowerBound(long value, long bound, String message) {
        checkAtLeast(value, bound, message);
    }

    public static void checkNotEmpty(String value) {
        checkNotNull(value);
        // Null fails first with a NullPointerException; an empty string then fails with an
        // IllegalArgumentException that has no message.
        if (value.isEmpty()) throw new IllegalArgumentException();
    }

    public static void checkString(String value) {
        checkNotEmpty(value);
    }
}
