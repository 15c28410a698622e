/*
 * Lets callers wrap input and output streams in another layer, failing with StreamException;
 * IDENTITY returns both unchanged.
 */
package com.elrorio.util.stream;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamFilter {
    public static final StreamFilter IDENTITY = new IdentityStreamFilter();
    InputStream wrapInput(InputStream input)
            throws StreamException;
    OutputStream wrapOutput(OutputStream output)
            throws StreamException;
}
