/*
 * Reads one value and turns an EOFException into null, so end of input needs no exception handling
 * by the caller; a reader that itself returns null looks the same as end of input.
 */
package com.elrorio.util.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ReadUtil {

    public static <T> T readOrNull(StreamReader<T> reader, InputStream stream) throws IOException {
        try {
            return reader.read(stream);
        } catch (EOFException eofe) {
            return null;
        }
    }

    private ReadUtil() {

    }
}
