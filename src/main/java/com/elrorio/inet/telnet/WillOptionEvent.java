/*
 * Event carrying one int option, fixed at construction and read back through getOption.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class WillOptionEvent extends EventObject {

    private int option;

    public WillOptionEvent(Object source, int option) {
        super(source);
        this.option = option;
    }

    public int getOption() {
        return option;
    }
}
