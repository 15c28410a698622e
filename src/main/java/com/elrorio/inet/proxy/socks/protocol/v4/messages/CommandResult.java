package com.elrorio.inet.proxy.socks.protocol.v4.messages;

/**
 * SOCKS4: result codes of a command response.
 */
public enum CommandResult {

    /** Request granted (90). */
    REQUEST_GRANTED(90);

    /** Code as sent on the wire. */
    public final int code;

    CommandResult(int code) {
        this.code = code;
    }

}
