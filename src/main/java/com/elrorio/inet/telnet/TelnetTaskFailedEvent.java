package com.elrorio.inet.telnet;

public class TelnetTaskFailedEvent extends TelnetScriptEvent {

    private Exception exception;

    public TelnetTaskFailedEvent(TelnetScript script, TelnetTask task, Exception e) {
        super(script, task);
        this.exception = e;
    }

    public Exception getException() {
        return exception;
    }
}
