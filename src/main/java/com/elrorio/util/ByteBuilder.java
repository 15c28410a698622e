/*
 * Keeps bytes in an array plus a separate length, and only the first length bytes count as
 * content. append grows the array through reserve, while setLength and truncate only move the
 * length and leave the bytes in place. array() hands out the live backing array, including its
 * slots beyond length. toByteArray returns a copy trimmed to length.
 */
package com.elrorio.util;

import java.util.Arrays;

/**
 * A growable byte buffer whose backing array is exposed.
 */
public class ByteBuilder {
    private byte[] buffer;
    private int length;

    public ByteBuilder(int capacity) {
        buffer = new byte[capacity];
    }

    public byte[] array() {
        return buffer;
    }

    public int length() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void truncate(int newLength) {
        length = newLength;
    }

    public int remaining() {
        return buffer.length - length;
    }

    /** Makes room for at least count more bytes after the current length. */
    public void reserve(int count) {
        if (remaining() < count) {
            // Grows to the larger of double the size or the exact need: a 4-byte array with length
            // 3 becomes 8 bytes for reserve(5) and 13 bytes for reserve(10).
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, length + count));
        }
    }

    public void append(byte b) {
        reserve(1);
        buffer[length++] = b;
    }

    public boolean endsWith(byte[] suffix) {
        // Compares the last suffix.length bytes before length, so bytes past the content never
        // count; an empty suffix always matches.
        return length >= suffix.length
                && Arrays.equals(buffer, length - suffix.length, length, suffix, 0, suffix.length);
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, length);
    }
}
