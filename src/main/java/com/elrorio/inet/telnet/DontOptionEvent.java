/*
 * Reports that the host sent DONT for an option and carries that option's number.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class DontOptionEvent extends EventObject {

    private int option;

    public DontOptionEvent(Object source, int option) {
        super(source);
        this.option = option;
    }

    public int getOption() {
        return option;
    }
}
