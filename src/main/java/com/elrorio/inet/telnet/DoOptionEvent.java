/*
 * Reports that the host sent DO for an option and carries that option's number.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class DoOptionEvent extends EventObject {

    private int option;

    public DoOptionEvent(Object source, int option) {
        super(source);
        this.option = option;
    }

    public int getOption() {
        return option;
    }
}
