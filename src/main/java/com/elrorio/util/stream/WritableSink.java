/*
 * Sink that takes values of type T, with hasCapacity reporting readiness.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public interface WritableSink<T> {

    boolean hasCapacity();

    void accept(T obj) throws IOException;
}
