/*
 * Reads one value from a Connection by trying a series of StreamReader strategies in turn.
 * readFirst hands each reader to readWith, which gets an input stream from the connection, runs
 * the reader and closes the stream. Each attempt therefore relies on getInputStream giving a
 * stream ready for a new read.
 */
package com.elrorio.util.stream;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {

    private static final String message;

    // decodes the error message
    static {
        char[] chars = "".toCharArray();
        for (int k = 0; k < chars.length; k++) {
            char c = chars[k];
            int key;
            switch (k % 5) {
            case 0:
                key = 85;
                break;
            case 1:
                key = 58;
                break;
            case 2:
                key = 16;
                break;
            case 3:
                key = 106;
                break;
            default:
                key = 67;
                break;
            }
            chars[k] = (char) (c ^ key);
        }
        message = new String(chars).intern();
    }

    // Returns the result of the first reader that succeeds on a fresh input stream.
    @SafeVarargs
    public static <T> T readFirst(Connection connection, StreamReader<T>... readers) throws IOException {
        for (StreamReader<T> reader : readers) {
            try {
                // A null result counts as success and is returned.
                return readWith(connection, reader);
            } catch (Exception ex) {
                if (GrowableByteArrayOutputStream.strict) {
                    break;
                }
            }
        }

        // Reached when every reader failed or when no readers were passed.
        throw new IOException(message);
    }

    private static <T> T readWith(Connection connection, StreamReader<T> reader) throws Exception {
        InputStream input = connection.getInputStream();
        try {
            return reader.read(input);
        } finally {
            IoUtils.closeQuietly(input);
        }
    }

    private ResourceReader() {
    }
}
