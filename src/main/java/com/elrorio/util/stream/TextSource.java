/*
 * Supplies text in chunks, with null marking the end; close releases it.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public interface TextSource {

    String readText() throws IOException;

    void close();

}
