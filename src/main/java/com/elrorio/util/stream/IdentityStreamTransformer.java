package com.elrorio.util.stream;

import java.io.InputStream;
import java.io.OutputStream;

final class IdentityStreamTransformer implements StreamTransformer {

    /**
     * Method wrapInput.
     * @param in InputStream
     * @return InputStream
     */
    @Override
    public InputStream wrapInput(InputStream in) {
        return in;
    }

    /**
     * Method unwrapInput.
     * @param in InputStream
     * @return InputStream
     */
    @Override
    public InputStream unwrapInput(InputStream in) {
        return in;
    }

    /**
     * Method wrapOutput.
     * @param out OutputStream
     * @return OutputStream
     */
    @Override
    public OutputStream wrapOutput(OutputStream out) {
        return out;
    }

    /**
     * Method unwrapOutput.
     * @param out OutputStream
     * @return OutputStream
     */
    @Override
    public OutputStream unwrapOutput(OutputStream out) {
        return out;
    }
}
