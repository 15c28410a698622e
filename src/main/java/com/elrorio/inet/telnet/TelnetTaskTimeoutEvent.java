/*
 * Adds no state; the script and task go straight to the TelnetScriptEvent constructor.
 */
package com.elrorio.inet.telnet;

public class TelnetTaskTimeoutEvent extends TelnetScriptEvent {

    public TelnetTaskTimeoutEvent(TelnetScript script, TelnetTask task) {
        super(script, task);
    }
}
