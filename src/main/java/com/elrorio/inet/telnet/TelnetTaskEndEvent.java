/*
 * Event for a task that completed because its end prompt matched or because it had no command.
 */
package com.elrorio.inet.telnet;

public class TelnetTaskEndEvent extends TelnetScriptEvent {

    public TelnetTaskEndEvent(TelnetScript script, TelnetTask task) {
        super(script, task);
    }
}
