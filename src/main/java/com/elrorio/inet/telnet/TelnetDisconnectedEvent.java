/*
 * Signals that the connection was closed through disconnect.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class TelnetDisconnectedEvent extends EventObject {

    public TelnetDisconnectedEvent(Object source) {
        super(source);
    }
}
