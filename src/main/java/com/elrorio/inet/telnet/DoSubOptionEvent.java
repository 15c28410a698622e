/*
 * Reports a sub-negotiation from the host, carrying its option number, or -1 when the stream ended
 * first.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class DoSubOptionEvent extends EventObject {

    private int option;

    public DoSubOptionEvent(Object source, int option) {
        super(source);
        this.option = option;
    }

    public int getOption() {
        return option;
    }
}
