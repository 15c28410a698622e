/*
 * Passes every write to a wrapped stream and keeps a running total of bytes written, which
 * getCount reports. Flush and close are forwarded unchanged. toString shows the wrapped stream and
 * the total, using strings decoded once by the static block.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {

    private final OutputStream out;
    /**
     * Updated only after the delegate's write returns, so a write that throws leaves it unchanged;
     * writing 10 bytes then 5 gives 15.
     */
    private long count;

    public CountingOutputStream(OutputStream out) {
        Checks.checkNotNull(out);
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException {
        out.write(b, off, len);
        count += len;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return (new StringBuilder(strings[1]))
            .append(out).append(strings[0]).append(count).append('}').toString();
    }

    /**
     * Two decoded strings: toString uses slot 1 as its prefix and slot 0 just before the count.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        String[] table = new String[2];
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
                    key = 69;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 59;
                    break;
                }
                chars[k] = (char) (c ^ key);
            }

            String decoded = new String(chars).intern();
            // The loop runs twice. The first pass (step -1) stores slot 0 and moves to slot 1; the
            // second (step 0) stores slot 1 and breaks out.
            switch (step) {
            case 0:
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
