/*
 * Signals malformed key data as an IOException, with the usual constructor forms.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.io.IOException;

public class FormatException extends IOException {

    public FormatException() {
        super();
    }

    public FormatException(String s) {
        super(s);
    }

    public FormatException(Throwable cause) {
        // Only the cause's message is kept, and the cause itself is not attached. A null cause
        // throws NullPointerException.
        super(cause.getMessage());
    }

    public FormatException(String s, Throwable cause) {
        super(s, cause);
    }
}
