package com.elrorio.util.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream which discards all written data.
 */
public class DiscardOutputStream extends OutputStream {

    /**
     * Constructs a new instance of <code>DiscardOutputStream</code>.
     */
    public DiscardOutputStream() {}

    @Override
    public void write(int b) throws IOException {}

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {}

}
