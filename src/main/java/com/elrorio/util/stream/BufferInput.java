/*
 * Reads bytes from a window of a caller-supplied array without copying it: offset marks the next
 * byte and count the bytes left, and each read advances the one and shrinks the other. setBuffer
 * repoints the stream at a new window at any time, so one instance can be reused. Bounds are not
 * checked here; a window running past the array fails in System.arraycopy during a read.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Checks;

import java.io.InputStream;

public class BufferInput extends InputStream {
    /**
     * Reused by read() so single-byte reads allocate nothing.
     */
    private final byte[] singleByte = new byte[1];

    private byte[] buffer;
    private int offset;
    private int count;

    private static final String[] labels;

    // the labels are stored XOR-encoded
    static {
        String[] encoded = {"", "", ""};
        labels = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 127;
                        break;
                    case 2:
                        key = 35;
                        break;
                    case 3:
                        key = 15;
                        break;
                    default:
                        key = 64;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            labels[n] = new String(chars).intern();
        }
    }

    public BufferInput(byte[] buffer, int offset, int count) {
        setBuffer(buffer, offset, count);
    }

    public BufferInput(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    /**
     * Offset and count are stored as given; only the array is checked for null.
     */
    public void setBuffer(byte[] buffer, int offset, int count) {
        Checks.notNull(buffer);
        this.buffer = buffer;
        this.offset = offset;
        this.count = count;
    }

    /**
     * Masks with 0xFF so a stored byte of -1 reads as 255, keeping -1 for end of stream.
     */
    public int read() {
        while (true) {
            int result = read(singleByte, 0, 1);

            if (result == 0) {
                continue;
            }

            if (result != -1) {
                return singleByte[0] & 0xFF;
            } else {
                return -1;
            }
        }
    }

    public int read(byte buffer[]) {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Copies min(count, remaining) bytes: with 10 left and a request of 4, it returns 4 and leaves
     * 6. With nothing left it returns -1, while a request for 0 bytes returns 0 as long as data
     * remains.
     */
    public int read(byte buffer[], int offset, int count) {
        if (this.count != 0) {
            int length = Math.min(count, this.count);
            System.arraycopy(this.buffer, this.offset, buffer, offset, length);
            this.offset += length;
            this.count -= length;
            return length;
        } else {
            return -1;
        }
    }

    /**
     * Exact count, since every remaining byte is already in memory.
     */
    public int available() {
        return count;
    }

    /**
     * Does nothing, so the stream stays readable after close.
     */
    public void close() {

    }

    /**
     * Shows the array length, the current offset and the remaining count.
     */
    @Override public String toString() {
        return labels[0] + buffer.length + labels[1] + offset
                + labels[2] + count + '}';
    }
}
