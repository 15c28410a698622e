/*
 * Source that hands out values of type T, one per readNext call.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public interface ReadableSource<T> {

    boolean hasMore();

    T readNext() throws IOException;
}
