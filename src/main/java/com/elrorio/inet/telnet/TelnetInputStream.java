/*
 * Filters a telnet connection's bytes for reading: it buffers the given stream, drops the NUL that
 * follows a carriage return, turns a doubled 255 into one data byte 255, and passes the byte after
 * a single 255 to the client's commandRead instead of returning it. The single-byte read underlies
 * the bulk reads, flush, readLine and readBlock, while mark, reset, skip, available and getStream
 * go straight to the buffered stream and bypass that filtering. The previous field carries the
 * last byte read between calls.
 */
package com.elrorio.inet.telnet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TelnetInputStream extends InputStream {

    BufferedInputStream buffered;
    int previous;
    Telnet telnet;
    private static final String message;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }

    /**
     * Wraps the given stream in a buffered stream for the telnet client.
     */
    public TelnetInputStream(Telnet tClient, InputStream is) {
        super();
        buffered = null;
        previous = -1;
        telnet = null;
        telnet = tClient;
        buffered = new BufferedInputStream(is);
    }

    /**
     * Reading from the returned stream skips command and NUL handling and takes bytes from the
     * same buffer that read uses.
     */
    public InputStream getStream() {
        return buffered;
    }

    public int read() throws IOException {
        int c = readSkippingNul();
        // Example: 255 255 returns 255 as data; 255 251 gives 251 to commandRead and then reads on
        // recursively for the next data byte. The byte after 255 comes straight from the buffer,
        // so it is neither NUL-filtered nor stored in previous.
        if (c == 255) {
            c = buffered.read();
            if (c == 255)
                return 255;
            telnet.commandRead(c);
            return read();
        }
        return c;
    }

    /**
     * Reads a byte, skipping the NUL that follows a carriage return.
     */
    public int readSkippingNul() throws IOException {
        // Only one NUL is skipped per carriage return, since previous becomes 0 after the first:
        // 13 0 65 yields 13 then 65, but 13 0 0 yields 13 then 0.
        int c;
        for (c = buffered.read(); previous == 13 && c == 0; c = buffered.read())
            previous = c;
        previous = c;
        return c;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int i;
        for (i = off; i < off + len; ++i) {
            int c = read();
            // At end of stream this returns the count stored so far, which is 0 rather than -1
            // when nothing was read.
            if (c == -1)
                return i - off;
            b[i] = (byte) c;
        }
        return len;
    }

    public boolean markSupported() {
        return buffered.markSupported();
    }

    public synchronized long skip(long n) throws IOException {
        return buffered.skip(n);
    }

    public synchronized void mark(int readLimit) {
        buffered.mark(readLimit);
    }

    public int available() throws IOException {
        return buffered.available();
    }

    public void flush() throws IOException {
        // Drains what is buffered through read, so commands in it still reach commandRead while
        // the data bytes are discarded.
        while (available() > 0)
            read();
    }

    public synchronized void reset() throws IOException {
        buffered.reset();
    }

    /**
     * Reads until one terminator is fully matched and returns the text read, with pos holding how
     * many chars of each terminator match so far. Carriage returns and line feeds are left out of
     * the text but still count toward matches, other terminator chars such as the two of "$ " stay
     * at its end, an empty terminator returns an empty string at once, and end of stream throws an
     * IOException.
     */
    public String readLine(String terminators[]) throws IOException {
        StringBuffer b = new StringBuffer();
        int pos[] = new int[terminators.length];
        for (int i = 0; i < pos.length; ++i)
            pos[i] = 0;

        while (true) {
            boolean isFinal = false;
            for (int i = 0; i < pos.length; ++i) {
                int t = pos[i];
                int l = terminators[i].length();
                if (t == l)
                    return b.toString();
            }

            int rd = read();
            if (rd == -1)
                throw new IOException(message);
            char ch[] = {
                    (char) rd
            };
            // On a mismatch the partial match shrinks to the longest prefix that still ends the
            // seen text: for terminator ab and input aab, the second a keeps pos at 1 and b then
            // completes the match.
            for (int i = 0; i < pos.length; ++i) {
                char term = terminators[i].charAt(pos[i]);
                String seen = terminators[i].substring(0, pos[i]) + ch[0];
                if (ch[0] == term)
                    ++pos[i];
                else
                    while (pos[i] > 0 && !seen.endsWith(terminators[i].substring(0, pos[i])))
                        --pos[i];
            }

            if (ch[0] == '\n')
                isFinal = true;
            else if (ch[0] == '\r')
                isFinal = true;
            if (!isFinal)
                b.append(ch);
        }
    }

    /**
     * Matches terminators the same way as readLine, but also returns as soon as no bytes are
     * available instead of blocking for more.
     */
    public String readBlock(String terminators[]) throws IOException {
        StringBuffer b = new StringBuffer();
        int pos[] = new int[terminators.length];
        for (int i = 0; i < pos.length; ++i)
            pos[i] = 0;

        while (true) {
            for (int i = 0; i < pos.length; ++i) {
                int t = pos[i];
                int l = terminators[i].length();
                if (t == l)
                    return b.toString();
            }

            if (available() < 1)
                return b.toString();
            int rd = read();
            if (rd == -1)
                throw new IOException(message);
            char ch[] = {
                    (char) rd
            };
            for (int i = 0; i < pos.length; ++i) {
                char term = terminators[i].charAt(pos[i]);
                String seen = terminators[i].substring(0, pos[i]) + ch[0];
                if (ch[0] == term)
                    ++pos[i];
                else
                    while (pos[i] > 0 && !seen.endsWith(terminators[i].substring(0, pos[i])))
                        --pos[i];
            }
        }
    }
}
