/*
 * Builds data-received events through one static method; the private constructor keeps the class
 * from being instantiated.
 */
package com.elrorio.inet.telnet;

public class TelnetDataReceivedFactory {

    private TelnetDataReceivedFactory() {
        super();
    }

    public static TelnetDataReceivedEvent getDataReceivedEvent(Object source, String data) {
        return new TelnetDataReceivedEvent(source, data);
    }
}
