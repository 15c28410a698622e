package com.elrorio.util.stream.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines ended by LF (a CR before it is dropped too) one byte at a time, so that it never
 * takes bytes past the end of the last line it returned: binary data may follow on the stream.
 */
public class LineReader {

    private final InputStream in;
    private final int maxLength;

    /**
     * @param maxLength the most bytes a line may hold, its terminator included
     */
    public LineReader(InputStream in, int maxLength) {
        this.in = in;
        this.maxLength = maxLength;
    }

    /**
     * Reads the next line.
     *
     * @return the bytes of the line without its terminator
     * @throws EOFException if the stream ends before the line does
     * @throws IOException if the line is longer than the reader's maximum
     */
    public static byte[] readLine(LineReader reader) throws IOException {
        byte[] line = new byte[reader.maxLength];
        int length = 0;
        while (true) {
            int b = reader.in.read();
            if (b < 0) {
                throw new EOFException();
            }
            if (length == line.length) {
                throw new IOException(String.valueOf(length));
            }
            line[length++] = (byte) b;
            if (b == '\n') {
                break;
            }
        }
        length--;
        if (length > 0 && line[length - 1] == '\r') {
            length--;
        }
        byte[] result = new byte[length];
        System.arraycopy(line, 0, result, 0, length);
        return result;
    }

    /**
     * Ends the reading. Nothing was read ahead, so the stream stands right after the last line.
     */
    public void finish() {
    }
}
