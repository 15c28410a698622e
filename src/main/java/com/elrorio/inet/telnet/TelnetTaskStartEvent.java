/*
 * Adds no state; the script and task go straight to the TelnetScriptEvent constructor.
 */
package com.elrorio.inet.telnet;

public class TelnetTaskStartEvent extends TelnetScriptEvent {

    public TelnetTaskStartEvent(TelnetScript script, TelnetTask task) {
        super(script, task);
    }
}
