/*
 * Static byte array helpers that delegate to System.arraycopy and java.util.Arrays.
 */
package com.elrorio.util;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
public final class ByteArrays {

    private ByteArrays() {
    }

    /** Copies len bytes (overlapping ranges allowed) and returns the destination array. */
    public static byte[] copy(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
        return dst;
    }

    public static byte[] subarray(byte[] array, int offset, int length) {
        // Copies offset through offset+length-1: offset 2 and length 3 give bytes 2, 3 and 4. An
        // end past the array is padded with zeros.
        return Arrays.copyOfRange(array, offset, offset + length);
    }

    public static boolean startsWith(byte[] array, byte[] prefix) {
        // An empty prefix always matches; a prefix longer than the array never does.
        return array.length >= prefix.length
                && Arrays.equals(array, 0, prefix.length, prefix, 0, prefix.length);
    }

    public static String toString(byte[] array) {
        // Gives the bracketed list form, for example [1, -2].
        return Arrays.toString(array);
    }
}
