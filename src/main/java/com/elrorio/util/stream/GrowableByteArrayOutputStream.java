/*
 * Collects written bytes in an array that grows on demand and exposes the raw array and the count
 * of valid bytes, so callers can use it without copying. Writes and setCount go through
 * ensureCapacity, which swaps buf for a larger copy when needed. discardFirst and reset shrink the
 * valid region but never the array. The public static strict flag changes the control flow of
 * several methods here and is also read by other stream classes.
 */
package com.elrorio.util.stream;

import com.elrorio.util.ByteArrays;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class GrowableByteArrayOutputStream extends OutputStream {

    public static final int DEFAULT_CAPACITY = 128;
    private byte[] buf;
    /**
     * Number of valid bytes at the front of buf; the rest of the array is spare capacity.
     */
    private int count;
    public static boolean strict;

    public GrowableByteArrayOutputStream(byte[] buf, int count) {
        Checks.checkNotNull(buf);
        this.buf = buf;
        Checks.checkRange(count, 0L, buf.length, strings[0]);
        this.count = count;
    }

    public GrowableByteArrayOutputStream(byte[] buf) {
        this(buf, 0);
    }

    public GrowableByteArrayOutputStream(int capacity) {
        // A negative capacity makes the allocation throw NegativeArraySizeException.
        this(new byte[capacity]);
    }

    public GrowableByteArrayOutputStream() {
        this(DEFAULT_CAPACITY);
    }

    /**
     * Unlike the constructor, this checks nothing: the caller must pass a non-null array and a
     * count between 0 and its length.
     */
    public GrowableByteArrayOutputStream useBuffer(byte[] buf, int count) {
        this.buf = buf;
        this.count = count;
        return this;
    }

    @Override
    public void write(int b) {
        int newcount = count + 1;
        ensureCapacity(newcount);
        buf[count] = (byte) b;
        count = newcount;
    }

    @Override
    public void write(byte b[], int off, int len) {
        int newcount = count + len;
        ensureCapacity(newcount);
        System.arraycopy(b, off, buf, count, len);
        count = newcount;
    }

    @Override
    public void close() {
    }

    /**
     * Returns the live array, which may be longer than getCount. Once a later write grows the
     * buffer, this reference no longer sees new data.
     */
    public byte[] getBuffer() {
        return buf;
    }

    public int getCount() {
        return count;
    }

    /**
     * Raising the count past the written data exposes whatever the array holds there, which is
     * zeros in a freshly grown array.
     */
    public GrowableByteArrayOutputStream setCount(int count) {
        Checks.checkMin(count, 0L, strings[0]);
        ensureCapacity(count);
        this.count = count;
        return this;
    }

    // Drops the first n bytes and moves the rest to the front.
    public GrowableByteArrayOutputStream discardFirst(int n) {
        // With strict unset, an n of 0 returns at once; otherwise the bytes from n to count move
        // to the front. For example, with count 10 and n 3, bytes 3 to 9 become 0 to 6 and count
        // becomes 7.
        int remaining = n;
        if (!strict) {
            if (remaining == 0) {
                return this;
            }
            remaining = count - n;
        }
        if (!strict) {
            if (remaining == 0) {
                reset();
                return this;
            }
            ByteArrays.copy(buf, n, buf, 0, remaining);
        }
        count = remaining;
        return this;
    }

    public GrowableByteArrayOutputStream reset() {
        count = 0;
        return this;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(buf, 0, count);
    }

    public byte[] toByteArray() {
        return ByteArrays.subarray(buf, 0, count);
    }

    /**
     * With strict unset, the result is true exactly when count is zero.
     */
    public boolean isEmpty() {
        int value = count;
        if (!strict) {
            value = value == 0 ? 1 : 0;
        }
        return (value & 1) != 0;
    }

    /**
     * Unknown encoding names throw UnsupportedEncodingException from the String constructor.
     */
    public String asString(String encoding) throws UnsupportedEncodingException {
        return new String(buf, 0, count, encoding);
    }

    @Override
    public String toString() {
        return (new StringBuilder(strings[2])).append(buf.length).append(strings[1]).append(count).append('}').toString();
    }

    /**
     * With strict unset, nothing happens while the request fits. Otherwise the new size is the
     * larger of double the length and the request, and the first count bytes are copied. A
     * 128-byte buffer asked for 140 grows to 256; asked for 300, it grows to 300.
     */
    private void ensureCapacity(int capacity) {
        int first = capacity;
        int second = buf.length;
        if (!strict) {
            if (first <= second) {
                return;
            }
            first = buf.length * 2;
            second = capacity;
        }
        int size = Math.max(first, second);
        buf = ByteArrays.copy(buf, 0, new byte[size], 0, count);
    }

    /**
     * Three decoded strings: slot 0 labels the count in the checks, and slots 2 and 1 frame
     * toString.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        String[] table = new String[3];
        int index = 0;
        String encoded = "";
        int step = -1;
        while (true) {
            char[] chars = encoded.toCharArray();
            for (int k = 0; k < chars.length; k++) {
                char c = chars[k];
                int key;
                switch (k % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 43;
                    break;
                }
                chars[k] = (char) (c ^ key);
            }

            String decoded = new String(chars).intern();
            // Passes with step -1, 0 and 1 store slots 0, 1 and 2 in that order, then the loop
            // breaks.
            switch (step) {
            case 0:
                table[index] = decoded;
                index = 2;
                encoded = "";
                step = 1;
                continue;

            case 1:
                table[index] = decoded;
                break;

            default:
                table[index] = decoded;
                index = 1;
                encoded = "";
                step = 0;
                continue;
            }
            break;
        }

        strings = table;
    }
}
