package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamTransformer {

    StreamTransformer IDENTITY = new IdentityStreamTransformer();

    /**
     * Wraps a given input stream.
     *
     * @param in input stream to wrap
     * @return transformed input stream
     * @throws IOException if transformer fails when wrapping stream
     */
    InputStream wrapInput(InputStream in) throws IOException;

    /**
     * Unwraps the given input stream.
     *
     * @param in input stream to unwrap
     * @return a transformed input stream
     * @throws IOException if transformer fails when unwrapping
     */
    InputStream unwrapInput(InputStream in) throws IOException;

    /**
     * Wraps a given output stream
     *
     * @param out output stream to wrap
     * @return a transformed output stream
     * @throws IOException if transformer fails when wrapping
     */
    OutputStream wrapOutput(OutputStream out) throws IOException;

    /**
     * Unwraps a given output stream
     *
     * @param out output stream to unwrap
     * @return a transformed output stream
     * @throws IOException if transformer fails when unwrapping
     */
    OutputStream unwrapOutput(OutputStream out) throws IOException;
}
