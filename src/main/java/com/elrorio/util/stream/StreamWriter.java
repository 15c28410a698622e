/*
 * Writes one value of type T to a caller-supplied output stream.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter<T> {

    void write(T t, OutputStream out) throws IOException;

}
