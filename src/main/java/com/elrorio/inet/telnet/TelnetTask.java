/*
 * Runs one step of a telnet script as a listener on the connection, moving through PENDING,
 * ACTIVE, RUNNING and COMPLETE. On becoming ACTIVE it seeds its input with the previous completed
 * task's response and waits for the start prompt. execute then sends the command and switches to
 * RUNNING, and received characters build the response until the end prompt matches. Completing
 * removes the task from the listeners and activates nextTask, which the script links. Monitor
 * threads started for ACTIVE and RUNNING watch for timeouts. Methods lock the task, and activation
 * also locks the script.
 */
package com.elrorio.inet.telnet;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * One step of a telnet script: waits for the start prompt, sends the command and collects
 * the response up to the end prompt. A prompt matches the tail of the received text, or,
 * as a regex, the last <code>regexMatchLength</code> characters; a null start prompt sends at once.
 */
public class TelnetTask implements TelnetListener, Serializable {

    public static final int PENDING = 0;
    public static final int ACTIVE = 1;
    public static final int RUNNING = 2;
    public static final int COMPLETE = 3;
    private static final long DEFAULT_TIMEOUT = 120000L;
    /**
     * The number of trailing characters a regex prompt is tested against.
     */
    private static final int DEFAULT_MATCH_LENGTH = 20;
    private static final String NEWLINE = "\n";
    private String name;
    private String startPrompt;
    private boolean startPromptRegex;
    private String command;
    private String endPrompt;
    private boolean endPromptRegex;
    private int regexMatchLength = DEFAULT_MATCH_LENGTH;
    private String terminator = NEWLINE;
    private long startPromptTimeout = DEFAULT_TIMEOUT;
    private long endPromptTimeout = DEFAULT_TIMEOUT;
    private boolean debug;
    /**
     * The field is transient, so a deserialized task has null here and logs nothing until a stream
     * is set.
     */
    private transient PrintStream debugStream = System.out;
    /**
     * Text seen while ACTIVE, tested for the start prompt.
     */
    private StringBuilder input = new StringBuilder();
    private StringBuilder response = new StringBuilder();
    /**
     * Volatile so the status checks, which take no lock, see changes made on other threads.
     */
    private volatile int status = PENDING;
    private volatile boolean timedOut;
    private TelnetScript script;
    /**
     * Set by the script. nextTask may still be null when this task completes.
     */
    TelnetTask nextTask;
    TelnetTask previousTask;

    public TelnetTask(String name, String startPrompt, String command, String endPrompt) {
        this.name = name;
        this.startPrompt = startPrompt;
        this.command = command;
        this.endPrompt = endPrompt;
    }

    public TelnetTask(String startPrompt, String command, String endPrompt) {
        this(UUID.randomUUID().toString(), startPrompt, command, endPrompt);
    }

    public String getName() {
        return name;
    }

    public String getStartPrompt() {
        return startPrompt;
    }

    public void setStartPromptRegex(boolean startPromptRegex) {
        this.startPromptRegex = startPromptRegex;
    }

    public void setEndPromptRegex(boolean endPromptRegex) {
        this.endPromptRegex = endPromptRegex;
    }

    public void setRegexMatchLength(int regexMatchLength) {
        this.regexMatchLength = regexMatchLength;
    }

    public void setTerminator(String terminator) {
        this.terminator = terminator;
    }

    public void setStartPromptTimeout(long startPromptTimeout) {
        this.startPromptTimeout = startPromptTimeout;
    }

    public long getEndPromptTimeout() {
        return endPromptTimeout;
    }

    public void setEndPromptTimeout(long endPromptTimeout) {
        this.endPromptTimeout = endPromptTimeout;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void setScript(TelnetScript script) {
        this.script = script;
    }

    public boolean isPending() {
        return status == PENDING;
    }

    public boolean isActive() {
        return status == ACTIVE;
    }

    public boolean isRunning() {
        return status == RUNNING;
    }

    public boolean isComplete() {
        return status == COMPLETE;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public synchronized String getResponse() {
        return response.toString();
    }

    /**
     * Sets the status; ACTIVE (the task became current) and RUNNING start their timeout monitor.
     */
    public synchronized void setStatus(int status) {
        this.status = status;
        log("telnet task " + name + ": status " + status);
        Thread monitor = null;
        if (status == ACTIVE) {
            // The seed is used only if the previous task completed, so a prompt that ended its
            // output can start this task at once.
            input = new StringBuilder(previousTask != null && previousTask.isComplete() ? previousTask.response : "");
            monitor = new TelnetTask$TelnetTaskActiveMonitor(this, this);
        } else if (status == RUNNING) {
            // Clearing the response makes it hold only output that arrives after the command.
            response = new StringBuilder();
            monitor = new TelnetTask$TelnetTaskMonitor(this, this);
        }
        if (monitor != null) {
            monitor.setDaemon(true);
            monitor.start();
        }
    }

    /**
     * Sends the command (or, without one, completes the task).
     */
    public synchronized void execute() {
        // Start fires even without a command. A null command completes the task straight away and
        // moves to the next.
        script.fireTaskStart(this);
        if (command == null) {
            complete();
            script.fireTaskEnd(this);
            activateNext();
            return;
        }
        // RUNNING is set before sending; because dataReceived also locks the task, any reply waits
        // and then lands in the response.
        setStatus(RUNNING);
        try {
            ((TelnetOutputStream) script.telnet.getOutputStream()).println(command, terminator);
        } catch (Exception e) {
            // A send failure still completes the task and activates the next, so the script
            // carries on.
            complete();
            script.fireTaskFailed(this, e);
            activateNext();
        }
    }

    public synchronized void cancel() {
        // Fires neither an end nor a failed event. A task that is already complete is left alone.
        if (!isComplete()) {
            complete();
            activateNext();
        }
    }

    public synchronized void dataReceived(TelnetDataReceivedEvent event) {
        String data = event.getData();
        // Characters are checked one at a time, so the state changes exactly where a prompt ends;
        // after execute, the rest of the chunk goes into the response. Once the task completes,
        // later characters in the chunk go nowhere, because the next task missed this event.
        for (int i = 0; i < data.length(); i++) {
            char ch = data.charAt(i);
            if (isActive()) {
                input.append(ch);
                if (startPromptFound())
                    execute();
            } else if (isRunning()) {
                response.append(ch);
                if (matches(response, endPrompt, endPromptRegex)) {
                    complete();
                    script.fireTaskEnd(this);
                    activateNext();
                }
            }
        }
    }

    public void connected(TelnetConnectedEvent event) {
    }

    public void disconnected(TelnetDisconnectedEvent event) {
    }

    public void doOption(DoOptionEvent event) {
    }

    public void dontOption(DontOptionEvent event) {
    }

    public void willOption(WillOptionEvent event) {
    }

    public void wontOption(WontOptionEvent event) {
    }

    public void doSubOption(DoSubOptionEvent event) {
    }

    static void setTimedOut(TelnetTask task, boolean timedOut) {
        // Not synchronized; timedOut is volatile, so readers of isTimedOut see the write.
        task.timedOut = timedOut;
    }

    static TelnetScript getEventDispatcher(TelnetTask task) {
        return task.script;
    }

    /**
     * The text seen while active starts with the previous task's response, which may already end with the prompt.
     */
    private synchronized boolean startPromptFound() {
        return startPrompt == null || matches(input, startPrompt, startPromptRegex);
    }

    private boolean matches(StringBuilder text, String prompt, boolean regex) {
        // A plain prompt must equal the tail of the same length, while a regex must match the
        // whole tail of up to regexMatchLength characters. For example, with prompt "$ " and text
        // "ls\n$ ", the tail is substring(3), which is "$ ", so it matches.
        int length = regex ? regexMatchLength : prompt.length();
        String tail = text.substring(text.length() <= length ? 0 : text.length() - length);
        return regex ? tail.matches(prompt) : prompt.equals(tail);
    }

    private void complete() {
        // Every caller (execute, cancel, dataReceived) already holds the task lock.
        status = COMPLETE;
        log("telnet task " + name + ": status " + status);
        // Unregistering stops further data events for this task.
        script.telnet.removeTelnetListener(this);
    }

    /**
     * Makes the next task current, unless the script has not queued one yet (addTask does it then),
     * and runs it at once when its start prompt is null or ends the text seen so far.
     */
    private void activateNext() {
        synchronized (script) {
            TelnetTask next = nextTask;
            // Only a PENDING task is activated, so a task already started or completed is never
            // restarted.
            if (next != null && next.isPending()) {
                next.setStatus(ACTIVE);
                // The status is set to ACTIVE, and the input seeded, before the task can receive
                // data.
                script.telnet.addTelnetListener(next);
                // Checked at once because the seeded input may already end with the start prompt;
                // otherwise the task waits for data.
                if (next.startPromptFound())
                    next.execute();
            }
        }
    }

    private void log(String message) {
        if (debug && debugStream != null)
            debugStream.println(message);
    }
}
