/*
 * A checked telnet error that can carry an underlying exception, kept in its own field and
 * returned by getException rather than passed to Exception.
 */
package com.elrorio.inet.telnet;

import com.elrorio.util.ExceptionWrapper;

public class TelnetException extends Exception implements ExceptionWrapper {

    private Exception cause;


    public TelnetException(String msg) {
        super(msg);
    }

    public TelnetException(String msg, Exception e) {
        this(msg);
        this.cause = e;
    }

    public Exception getException() {
        return cause;
    }
}
