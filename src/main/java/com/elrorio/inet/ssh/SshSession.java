/*
 * Drives an interactive shell over an Ssh connection by sending commands and blocking until
 * expected prompt text appears. Each blocking call builds an SshTask from the session's current
 * settings, adds it to a fresh SshScript on the Ssh, polls the task until it completes or
 * interrupt is called, then clears the script. connect must run before any send, since only
 * connect sets the output stream that sendRaw writes to. Every public method except interrupt
 * synchronizes on the session, so a waiting call holds the lock until its task ends.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Checks;
import com.elrorio.util.TimePeriod;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class SshSession {

    private static final String DEFAULT_SHELL_PROMPT = "$";

    private static final String DEFAULT_COMMAND_TERMINATOR = "\n";

    private static final int DEFAULT_POLLING_INTERVAL = 100;

    private static final int DEFAULT_REGEX_MATCH_LENGTH = 20;

    private Ssh ssh;

    private String shellPrompt;

    /**
     * When true, the shell prompt is matched as a regular expression rather than as literal text;
     * the flag is passed to each new task.
     */
    private boolean promptRegex;

    private int regexMatchLength;

    private String commandTerminator;

    /**
     * Null means sendRaw encodes with the platform default charset.
     */
    private String characterSet;

    private int pollingInterval;

    /**
     * Volatile because interrupt sets it without the session lock while another thread polls it
     * inside awaitTask.
     */
    private volatile boolean interrupted;

    private OutputStream outputStream;

    public SshSession(Ssh ssh, String shellPrompt, boolean promptRegex, int regexMatchLength, String commandTerminator, String characterSet, int pollingInterval) {
        Checks.checkNotNull(ssh);
        this.ssh = ssh;
        Checks.checkNotNull(shellPrompt);
        this.shellPrompt = shellPrompt;
        this.promptRegex = promptRegex;
        this.regexMatchLength = regexMatchLength;
        Checks.checkNotNull(commandTerminator);
        this.commandTerminator = commandTerminator;
        this.characterSet = characterSet;
        this.pollingInterval = pollingInterval;
    }

    public SshSession(SshParameters parameters) {
        this(parameters, new Ssh(parameters));
    }

    public SshSession(String hostname, int port, String username, String password) {
        this(new SshParameters(hostname, port, username, password));
    }

    /**
     * Uses port 22, the standard SSH port.
     */
    public SshSession(String hostname, String username, String password) {
        this(hostname, 22, username, password);
    }

    /**
     * Uses the given Ssh with the default prompt, the newline terminator, literal prompt matching
     * and the default polling interval.
     */
    public SshSession(SshParameters parameters, Ssh ssh) {
        this(ssh, DEFAULT_SHELL_PROMPT, false, DEFAULT_REGEX_MATCH_LENGTH, DEFAULT_COMMAND_TERMINATOR, null, DEFAULT_POLLING_INTERVAL);
    }

    public synchronized Ssh getSsh() {
        return ssh;
    }

    public synchronized void setSsh(Ssh ssh) {
        Checks.checkNotNull(ssh);
        this.ssh = ssh;
    }

    public synchronized String getShellPrompt() {
        return shellPrompt;
    }

    /**
     * Also resets promptRegex to false, so a regex prompt set earlier is matched literally
     * afterwards.
     */
    public synchronized void setShellPrompt(String shellPrompt) {
        setShellPrompt(shellPrompt, false);
    }

    public synchronized void setShellPrompt(String shellPrompt, boolean promptRegex) {
        Checks.checkNotNull(shellPrompt);
        this.shellPrompt = shellPrompt;
        this.promptRegex = promptRegex;
    }

    public synchronized String getCommandTerminator() {
        return commandTerminator;
    }

    public synchronized void setCommandTerminator(String commandTerminator) {
        Checks.checkNotNull(commandTerminator);
        this.commandTerminator = commandTerminator;
    }

    public synchronized boolean getEcho() {
        return ssh.getEcho();
    }

    public synchronized void setEcho(boolean echo) {
        ssh.setEcho(echo);
    }

    public synchronized int getRegexMatchLength() {
        return regexMatchLength;
    }

    public synchronized void setRegexMatchLength(int regexMatchLength) {
        this.regexMatchLength = regexMatchLength;
    }

    public synchronized String getCharacterSet() {
        return characterSet;
    }

    public synchronized void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public synchronized int getPollingInterval() {
        return pollingInterval;
    }

    public synchronized void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public synchronized boolean getDebug() {
        return ssh.getDebug();
    }

    public synchronized void setDebug(boolean debug) {
        ssh.setDebug(debug);
    }

    public synchronized void setDebugStream(PrintStream printStream) {
        ssh.setDebugStream(printStream);
    }

    public synchronized PrintStream getDebugStream() {
        return ssh.getDebugStream();
    }

    public synchronized void addSshListener(SshListener listener) {
        ssh.addSshListener(listener);
    }

    public synchronized void removeSshListener(SshListener listener) {
        ssh.removeSshListener(listener);
    }

    public synchronized void connect(int connectTimeout) throws SshException {
        // The task has no command and uses the shell prompt as both start and end prompt, so it
        // completes once the first prompt arrives after login.
        SshTask task = createTask(shellPrompt, null, shellPrompt, promptRegex, connectTimeout);
        SshScript script = new SshScript(ssh);
        script.addTask(task);
        if (SshEvent.controlFlag == 0) {
            // A timeout of zero or less leaves the Ssh timeout unchanged.
            if (connectTimeout > 0) {
                ssh.setTimeout(connectTimeout);
            }
            ssh.connect();
            // Captured only after connecting; sendRaw and sendNoWait write to this stream.
            outputStream = ssh.getOutputStream();
            try {
                // The finally block clears the script even when waiting throws a timeout
                // exception.
                awaitTask(task);
            } finally {
                disposeScript(script);
            }
        }
    }

    public synchronized void connect() throws SshException {
        connect(0);
    }

    public synchronized void disconnect() {
        ssh.disconnect();
    }

    public synchronized void sendRaw(String data) throws IOException {
        byte[] bytes;
        if (SshEvent.controlFlag == 0) {
            // getBytes with a charset name throws UnsupportedEncodingException, an IOException,
            // for an unknown name.
            bytes = characterSet != null ? data.getBytes(characterSet) : data.getBytes();
        } else {
            bytes = characterSet.getBytes();
        }
        outputStream.write(bytes);
        // Flushes so the bytes are written out now rather than held in a buffer.
        outputStream.flush();
    }

    public synchronized void sendNoWait(String command) throws IOException {
        // Returns without waiting for output, so any response is left for later handling.
        sendRaw(command + commandTerminator);
    }

    public synchronized String sendWait(String command, String waitFor, boolean waitRegex, long responseTimeout) throws SshException {
        // No start prompt is given, so the task waits only for waitFor after the command is sent.
        SshTask task = createTask(null, command, waitFor, waitRegex, responseTimeout);
        SshScript script = new SshScript(ssh);
        script.addTask(task);
        try {
            awaitTask(task);
            // An error recorded on the task is thrown as an SshException, even if the task
            // completed.
            if (task.getError() != null) {
                throw new SshException(task.getError());
            }
            return task.getResponse();
        } finally {
            disposeScript(script);
        }
    }

    public synchronized String sendWait(String command, String waitFor, long responseTimeout) throws SshException {
        return sendWait(command, waitFor, false, responseTimeout);
    }

    public synchronized String sendWait(String command, String waitFor, boolean waitRegex) throws SshException {
        // Passing -1 applies no timeout to the task, because createTask sets timeouts only when
        // the value is above zero.
        return sendWait(command, waitFor, waitRegex, -1);
    }

    public synchronized String sendWait(String command, String waitFor) throws SshException {
        return sendWait(command, waitFor, false);
    }

    public synchronized String send(String command, String waitFor) throws SshException {
        return sendWait(command, waitFor);
    }

    public synchronized String send(String command, long responseTimeout) throws SshException {
        return sendWait(command, shellPrompt, promptRegex, responseTimeout);
    }

    public synchronized String send(String command) throws SshException {
        // A timeout of 0 also leaves the task's timeouts unset, so the call waits for the shell
        // prompt with no limit from the session.
        return send(command, 0);
    }

    /**
     * Not synchronized, so another thread can call it while a send holds the session lock and is
     * waiting.
     */
    public void interrupt() {
        interrupted = true;
    }

    /**
     * Copies the session settings when the task is created, so later setter calls do not change a
     * task that is already waiting. The same regex flag is used for both the start and the end
     * prompt.
     */
    private SshTask createTask(String startPrompt, String command, String endPrompt, boolean promptRegex, long timeout) {
        SshTask task = new SshTask(startPrompt, command, endPrompt);
        task.setStartPromptRegex(promptRegex);
        task.setEndPromptRegex(promptRegex);
        task.setRegexMatchLength(regexMatchLength);
        task.setTerminator(commandTerminator);
        task.setCharacterSet(characterSet);
        if (SshEvent.controlFlag == 0) {
            // For example, a timeout of 5000 sets both prompt timeouts to 5000, while 0 or -1 sets
            // neither.
            if (timeout > 0) {
                task.setStartPromptTimeout(timeout);
                task.setEndPromptTimeout(timeout);
            }
            task.setDebug(ssh.getDebug());
            task.setDebugStream(ssh.getDebugStream());
        }
        return task;
    }

    // Polls until the task completes or the session is interrupted
    private void awaitTask(SshTask task) throws SshTaskTimeoutException {
        // Read once, so the whole wait follows a single branch even if the flag changes during the
        // wait.
        int flag = SshEvent.controlFlag;
        boolean c;
        while (true) {
            // With the flag at zero, the loop sleeps one pollingInterval per pass and ends only
            // when the task completes or interrupted becomes true.
            if (!task.isComplete()) {
                c = interrupted;
                if (flag != 0) {
                    break;
                }
                if (!c) {
                    TimePeriod.of(pollingInterval).sleep();
                    continue;
                }
            }
            c = interrupted;
            break;
        }
        if (flag == 0) {
            if (c) {
                // Cancels the unfinished task and clears the flag, so the next wait is not ended
                // at once by the same interrupt.
                task.cancel();
                interrupted = false;
            }
            // The result depends only on whether the task reports a timeout, so an interrupt
            // throws only if the cancelled task also reports one.
            c = task.isTimedOut();
        }
        if (c) {
            throw new SshTaskTimeoutException(task);
        }
    }

    /**
     * Called from finally blocks, so the script is cleared and removed as a listener of the Ssh on
     * both normal and exceptional exits.
     */
    private void disposeScript(SshScript script) {
        script.clear();
        ssh.removeSshListener(script);
    }
}
