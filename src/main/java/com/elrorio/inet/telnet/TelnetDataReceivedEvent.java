/*
 * Carries text received from the host to each listener.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class TelnetDataReceivedEvent extends EventObject {

    private String data;

    public TelnetDataReceivedEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
