/*
 * Reads one T from a stream; ResourceReader tries several in turn.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;

public interface StreamReader<T> {

    T read(InputStream in) throws IOException;

}
