/*
 * Reads one line from a byte stream, one byte per char, while a ProgressIndicator runs on its own
 * thread and is stopped on each return. A line ends at LF, CRLF, CR followed by end of stream, or
 * end of stream. Buffers that are discarded or copied out are overwritten with spaces.
 */
package com.elrorio.util;

import com.elrorio.util.console.ProgressIndicator;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

public class LineReader {
    public static final char[] readLine(InputStream in, String streamName) throws IOException {
        ProgressIndicator indicator = new ProgressIndicator(System.out, "\r" + streamName + " \r" + streamName);
        new Thread(indicator).start();

        char[] buf = new char[128];
        char[] lineBuf = buf;
        int room = lineBuf.length;
        int offset = 0;

        while (true) {
            int b = in.read();

            switch(b) {
                case -1:
                case '\n':
                    indicator.stop();
                    return extractLine(buf, offset);

                case '\r':
                    int c = in.read();
                    if ((c == '\n') || (c == -1)) {
                        indicator.stop();
                        return extractLine(buf, offset);
                    }
                    // The byte after a lone CR is pushed back so the next loop iteration reads it;
                    // the switch then falls through and the CR is stored. Wrapping rebinds only
                    // the local in, so later reads in this call go through the wrapper.
                    if (!(in instanceof PushbackInputStream)) {
                        in = new PushbackInputStream(in);
                    }
                    ((PushbackInputStream) in).unread(c);
                    // a lone carriage return is kept as part of the line
            }

            // room counts free slots. After 128 chars, offset is 128 and room drops to -1, so a
            // 256-char buffer is made and room becomes 127, which already counts the char about to
            // be stored.
            if (--room < 0) {
                buf = new char[offset + 128];
                room = buf.length - offset - 1;
                System.arraycopy(lineBuf, 0, buf, 0, offset);
                // The old buffer is blanked so its partial line does not stay in memory.
                Arrays.fill(lineBuf, ' ');
                lineBuf = buf;
            }
            buf[offset++] = (char) b;
        }
    }

    private static char[] extractLine(final char[] buf, final int offset) {
        // An empty line and end of stream with nothing read both give null.
        if (offset == 0) return null;
        final char[] ret = new char[offset];
        System.arraycopy(buf, 0, ret, 0, offset);
        Arrays.fill(buf, ' ');
        return ret;
    }

}
