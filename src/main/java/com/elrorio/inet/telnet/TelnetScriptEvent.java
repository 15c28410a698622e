/*
 * Base for a script's task events: the script is the event source, and the task is the step the
 * event concerns.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public abstract class TelnetScriptEvent extends EventObject {

    protected TelnetTask task;

    protected TelnetScriptEvent(TelnetScript script, TelnetTask task) {
        super(script);
        this.task = task;
    }

    /**
     * Returns the task associated with this event.
     */
    public TelnetTask getTask() {
        return task;
    }
}
