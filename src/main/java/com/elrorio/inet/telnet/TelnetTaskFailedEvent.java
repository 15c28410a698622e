/*
 * Event for a task whose command could not be sent; it holds the script and the task.
 */
package com.elrorio.inet.telnet;

public class TelnetTaskFailedEvent extends TelnetScriptEvent {

    public TelnetTaskFailedEvent(TelnetScript script, TelnetTask task, Exception e) {
        super(script, task);
    }
}
