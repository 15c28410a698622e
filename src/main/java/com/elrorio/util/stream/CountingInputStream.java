/*
 * Delegates every operation to a wrapped stream while keeping a running total of bytes read and
 * skipped, returned by getCount. Reads add their result unless it is -1 or
 * GrowableByteArrayOutputStream.strict is set; skip adds whatever the source reports. Mark and
 * reset pass straight through without rewinding the total, so bytes read again after reset are
 * counted twice.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream
extends InputStream
{
    private final InputStream input;
    /**
     * Total bytes consumed so far; a long so large streams do not overflow it.
     */
    private long count;

    private static final String[] labels;

    // the labels are stored XOR-encoded
    static {
        String[] encoded = {"", ""};
        labels = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 6;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 41;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            labels[n] = new String(chars).intern();
        }
    }

    public CountingInputStream(InputStream input) {
        Checks.notNull(input);
        this.input = input;
    }

    public int read()
    throws IOException
    {
        int result = input.read();
        if (!GrowableByteArrayOutputStream.strict && result != -1) {
            count++;
        }
        return result;
    }

    /**
     * The count parameter shadows the field, so this.count below is the running total and count
     * the size requested.
     */
    public int read(byte buffer[], int offset, int count)
    throws IOException
    {
        int result = input.read(buffer, offset, count);
        if (!GrowableByteArrayOutputStream.strict && result != -1) {
            this.count += result;
        }

        return result;
    }

    public long skip(long length)
    throws IOException
    {
        // Counted even while the strict flag is set, unlike the reads.
        long result = input.skip(length);
        count += result;
        return result;
    }

    public int available()
    throws IOException
    {
        return input.available();
    }

    public void close()
    throws IOException
    {
        input.close();
    }

    public void mark(int length)
    {
        input.mark(length);
    }

    public void reset()
    throws IOException
    {
        input.reset();
    }

    public boolean markSupported()
    {
        return input.markSupported();
    }

    public long getCount() {
        return count;
    }

    /**
     * Shows the wrapped stream and the total so far.
     */
    @Override public String toString() {
        return labels[0] + input + labels[1] + count + '}';
    }
}
