/*
 * Signals that the connection to the host was opened.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class TelnetConnectedEvent extends EventObject {

    public TelnetConnectedEvent(Object source) {
        super(source);
    }
}
