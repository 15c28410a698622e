package com.elrorio.util.stream;

import java.io.InputStream;
import java.io.OutputStream;

public class InflatingStreamFilter implements StreamFilter {

    /**
     * Method wrapInput.
     * @param in InputStream
     * @return InputStream
     */
    @Override
    public InputStream wrapInput(InputStream in) {
        return new DeflaterInputStream(in);
    }

    /**
     * Method wrapOutput.
     * @param out OutputStream
     * @return OutputStream
     */
    @Override
    public OutputStream wrapOutput(OutputStream out) {
        return new InflatingOutputStream(out);
    }
}
