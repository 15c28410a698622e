/*
 * Filter that hands both streams back unchanged; it holds no state, so the single
 * StreamFilter.IDENTITY instance serves every caller.
 */
package com.elrorio.util.stream;

import java.io.InputStream;
import java.io.OutputStream;

final class IdentityStreamFilter implements StreamFilter {
        public InputStream wrapInput(InputStream input)
        throws StreamException {
            return input;
        }

        public OutputStream wrapOutput(OutputStream output)
        throws StreamException {
            return output;
        }
    }
