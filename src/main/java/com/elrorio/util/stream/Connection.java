/*
 * Represents a link that says whether reading and writing are permitted and supplies a stream for
 * each.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {

    boolean writeAllowed();

    boolean readAllowed();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

}
