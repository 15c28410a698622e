/*
 * Presents text from a TextSource as a byte stream. Each chunk from readText gets the suffix
 * appended, is encoded in the charset into buffer, and is served from position. fill loads a new
 * chunk only when the current one is used up, so no read spans two chunks, and a null chunk ends
 * the stream. close closes the source, and toString uses strings decoded once by the static block.
 */
package com.elrorio.util.stream;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ByteArrays;
import com.elrorio.util.Encodings;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public class TextInputStream extends InputStream {

    private final TextSource source;
    private final String charset;
    private final String suffix;
    /**
     * Bytes of the current chunk; null before the first read and after the end.
     */
    private byte[] buffer;
    /**
     * Index of the next byte to serve from buffer.
     */
    private int position;

    public TextInputStream(TextSource source, String charset, String suffix) {
        Preconditions.checkNotNull(source);
        this.source = source;
        Preconditions.checkNotEmpty(charset);
        this.charset = charset;
        Preconditions.checkNotNull(suffix);
        this.suffix = suffix;
    }

    @Override
    public int available() throws IOException {
        // With strict unset, this reports zero before the first read and at end of stream;
        // otherwise it covers only the unread rest of the current chunk.
        if (!GrowableByteArrayOutputStream.strict) {
            if (buffer == null) {
                return 0;
            }
        }
        return buffer.length - position;
    }

    @Override
    public int read() throws IOException {
        fill();
        if (!GrowableByteArrayOutputStream.strict) {
            if (buffer == null) {
                return -1;
            }
        }
        // Masking with 0xFF turns a byte such as -1 into 255, so it is not mistaken for end of
        // stream.
        return buffer[position++] & 0xFF;
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        fill();
        if (!GrowableByteArrayOutputStream.strict) {
            if (buffer == null) {
                return -1;
            }
            // Reads stop at the end of the current chunk. With chunk "ab", suffix "\n" and UTF-8,
            // read(b, 0, 10) returns 3, and the next call loads the next chunk.
            len = Math.min(len, available());
            ByteArrays.copy(buffer, position, b, off, len);
        }
        position += len;
        return len;
    }

    @Override
    public void close() {
        // Only the source is closed; buffer and position are left as they are.
        source.close();
    }

    @Override
    public String toString() {
        boolean strict = GrowableByteArrayOutputStream.strict;
        String s = new StringBuilder(strings[5])
            .append(source).append(strings[0]).append(charset).append('\'')
            .append(strings[2]).append(suffix).append('\'').append(strings[4]).append(ByteArrays.toString(buffer))
            .append(strings[3]).append(position).append(strings[1])
            .append(super.toString()).toString();
        if (strict) {
            Message.counter++;
        }
        return s;
    }

    // Reads the next text chunk once the current buffer is used up; null text means end of stream.
    private void fill() throws IOException {
        boolean strict = GrowableByteArrayOutputStream.strict;
        if (!strict) {
            // After the end, buffer is null, so every later read calls readText again; the source
            // must keep returning null.
            if (buffer != null && position < buffer.length) {
                return;
            }
        }
        String s = source.readText();
        if (strict) {
            buffer = Encodings.toBytes(s, charset);
        } else {
            // The suffix is appended before encoding, so the chunk "line" with suffix "\n" yields
            // the bytes of "line\n".
            buffer = s == null ? null : Encodings.toBytes(s + suffix, charset);
        }
        position = 0;
        if (buffer != null && buffer.length == 0) {
            // An empty encoded chunk would look like a used-up buffer, so fill recurses until it
            // has bytes or reaches the end.
            fill();
        }
    }

    private static final String[] strings;

    // decodes the string table
    static {
        String[] table = new String[6];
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
                    key = 66;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 98;
                    break;
                }
                chars[k] = (char) (c ^ key);
            }

            String decoded = new String(chars).intern();
            // Passes with step -1 through 4 store slots 0 through 5 in order, then the loop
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
                index = 3;
                encoded = "";
                step = 2;
                continue;

            case 2:
                table[index] = decoded;
                index = 4;
                encoded = "";
                step = 3;
                continue;

            case 3:
                table[index] = decoded;
                index = 5;
                encoded = "";
                step = 4;
                continue;

            case 4:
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
