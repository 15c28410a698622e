/*
 * Runs one scripted step of an interactive SSH session: the task waits for a start prompt in the
 * incoming text, writes its command plus a terminator to the session's output stream, and then
 * collects characters until an end prompt appears. Callers activate the task with a listener and
 * stream, then feed it each received character through onData. The status moves from PENDING to
 * ACTIVE to RUNNING to COMPLETE. A daemon timer thread watches the current stage and reports a
 * timeout through the listener. Completion, cancellation, write errors and timeouts each reach the
 * listener through their own callback.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Checks;
import com.elrorio.util.Delay;
import com.elrorio.util.Timing;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.UUID;

public class SshTask implements Serializable {

    /**
     * Status codes also index STATUS_NAMES, so their order and values 0..3 must stay in step with
     * that array.
     */
    public static final int PENDING = 0;
    public static final int ACTIVE = 1;
    public static final int RUNNING = 2;
    public static final int COMPLETE = 3;
    private static final String UNDEFINED_STATUS_NAME = decode("");
    private static final String FORMAT_FOUND_STARTPROMPT_STATUS = decode("");
    private static final String NO_COMMAND_NAME = decode("");
    private static final String FORMAT_CANCELED_TASK_STATUS = decode("");
    private static final String FORMAT_TASK_CHANGE_STATUS = decode("");
    private static final String FORMAT_COMMAND_TASK_STATUS = decode("");
    private static final String FORMAT_DONE_TASK_STATUS = decode("");
    private static final String[] STATUS_NAMES = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
    private static final String TIMEOUT_THREAD_NAME = decodeTimerName("");
    private static final long serialVersionUID = 1141550602041941125L;
    private static final String NEWLINE = "\n";
    /**
     * Applied by the shorter constructors to both prompt timeouts; 120000 ms is two minutes.
     */
    private static final long DEFAULT_TIMEOUT = 120000L;
    /**
     * Default for regexMatchLength, the number of trailing characters a regex prompt is tested
     * against.
     */
    private static final int DEFAULT_MATCH_LENGTH = 20;
    private static final PrintStream DEFAULT_DEBUG_STREAM = System.out;
    private String name;
    private String startPrompt;
    private boolean startPromptRegex;
    private String command;
    private String endPrompt;
    private boolean endPromptRegex;
    /**
     * Size of the tail window used for regex prompts; a longer prompt or surrounding text outside
     * it will not match.
     */
    private int regexMatchLength;
    private String terminator;
    /**
     * Charset name for encoding the command; null falls back to the platform default charset.
     */
    private String characterSet;
    private long startPromptTimeout;
    private long endPromptTimeout;
    private boolean debug;
    private transient PrintStream debugStream;
    private transient Listener listener;
    private transient OutputStream output;
    /**
     * Text received while waiting for the start prompt, seeded by activate with what was already
     * on screen.
     */
    private StringBuilder input;
    /**
     * Text received after the command was sent, up to and including the end prompt.
     */
    private StringBuilder response;
    private volatile int status;
    private volatile Exception error;
    private volatile boolean timedOut;
    /**
     * Only the timer for the current stage is kept; it is replaced whenever a new stage starts.
     */
    private transient TimeoutTimer timeoutTimer;

    public SshTask(String name, String startPrompt, boolean startPromptRegex, String command, String endPrompt,
                   boolean endPromptRegex, int matchLength, String terminator, String characterSet, long startPromptTimeout,
                   long endPromptTimeout) {
        Checks.notNull(name);
        this.name = name;
        this.startPrompt = startPrompt;
        this.startPromptRegex = startPromptRegex;
        this.command = command;
        Checks.notNull(endPrompt);
        this.endPrompt = endPrompt;
        this.endPromptRegex = endPromptRegex;
        this.regexMatchLength = matchLength;
        Checks.notNull(terminator);
        this.terminator = terminator;
        this.characterSet = characterSet;
        this.startPromptTimeout = startPromptTimeout;
        this.endPromptTimeout = endPromptTimeout;
        this.debugStream = DEFAULT_DEBUG_STREAM;
        this.status = PENDING;
        this.input = new StringBuilder();
        this.response = new StringBuilder();
    }

    public SshTask(String name, String startPrompt, boolean startPromptRegex, String command, String endPrompt,
                   boolean endPromptRegex) {
        // Defaults: 20-character regex window, newline terminator, platform charset and 120000 ms
        // for each prompt timeout.
        this(name, startPrompt, startPromptRegex, command, endPrompt, endPromptRegex, DEFAULT_MATCH_LENGTH, NEWLINE, null,
                DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public SshTask(String name, String startPrompt, String command, String endPrompt) {
        this(name, startPrompt, false, command, endPrompt, false);
    }

    public SshTask(String startPrompt, String command, String endPrompt) {
        // A random UUID serves as the name, so every task built this way gets a distinct name.
        this(UUID.randomUUID().toString(), startPrompt, command, endPrompt);
    }

    public String getName() {
        return name;
    }

    public String getStartPrompt() {
        return startPrompt;
    }

    public boolean isStartPromptRegex() {
        return startPromptRegex;
    }

    public void setStartPromptRegex(boolean startPromptRegex) {
        this.startPromptRegex = startPromptRegex;
    }

    public String getCommand() {
        return command;
    }

    public String getEndPrompt() {
        return endPrompt;
    }

    public boolean isEndPromptRegex() {
        return endPromptRegex;
    }

    public void setEndPromptRegex(boolean endPromptRegex) {
        this.endPromptRegex = endPromptRegex;
    }

    public int getRegexMatchLength() {
        return regexMatchLength;
    }

    public void setRegexMatchLength(int regexMatchLength) {
        this.regexMatchLength = regexMatchLength;
    }

    public String getTerminator() {
        return terminator;
    }

    public void setTerminator(String terminator) {
        Checks.notNull(terminator);
        this.terminator = terminator;
    }

    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public long getStartPromptTimeout() {
        return startPromptTimeout;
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

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        Checks.notNull(debugStream);
        this.debugStream = debugStream;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Codes outside 0..3, such as -1 or 4, map to the undefined name instead of throwing.
     */
    public String getStatusString(int status) {
        return status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : UNDEFINED_STATUS_NAME;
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

    public String getResponse() {
        return response.toString();
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public Exception getError() {
        return error;
    }

    /**
     * Must run before any character is delivered, since onData ignores characters while the task
     * is PENDING.
     */
    public synchronized void activate(Listener listener, OutputStream output, String lastReceived, String crlf) {
        Checks.notNull(listener);
        this.listener = listener;
        Checks.notNull(output);
        this.output = output;
        // A non-null line ending from the session replaces the task's own terminator for this run.
        if (crlf != null) {
            this.terminator = crlf;
        }
        // Seeding with text already received lets a prompt that arrived before activation match at
        // once; a null lastReceived throws from the StringBuilder constructor.
        this.input = new StringBuilder(lastReceived);
        this.response = new StringBuilder();
        this.error = null;
        this.timedOut = false;
        setStatus(ACTIVE);
        // If the prompt is already present, or there is none, the command goes out at once and no
        // start-prompt timer is started.
        if (startPromptMatched()) {
            log(startPrompt != null ? String.format(FORMAT_FOUND_STARTPROMPT_STATUS, startPrompt, name, input) : "");
            sendCommand();
            return;
        }
        startTimeout(startPromptTimeout);
    }

    public synchronized void onData(char ch) {
        // Characters arriving while PENDING or COMPLETE are dropped; ACTIVE feeds the start-prompt
        // search and RUNNING the response.
        if (!isActive()) {
            if (isRunning()) {
                onEndChar(ch);
            }
        } else {
            onStartChar(ch);
        }
    }

    public synchronized void cancel() {
        // A second cancel, or a cancel after completion or timeout, does nothing.
        if (!isComplete()) {
            log(String.format(FORMAT_CANCELED_TASK_STATUS, name, command != null ? command : NO_COMMAND_NAME));
            setStatus(COMPLETE);
            stopTimeout();
            // The listener is null if the task was never activated, so no callback can be made
            // then.
            if (listener != null) {
                listener.onTaskCancelled(this);
            }
        }
    }

    /**
     * Called from the timer thread; the lock orders it against onData, and the completion check
     * covers a task that finished while the timer waited for the lock.
     */
    private synchronized void onTimeout() {
        if (isComplete()) {
            return;
        }
        timedOut = true;
        setStatus(COMPLETE);
        listener.onTaskTimeout(this);
    }

    private void onStartChar(char ch) {
        input.append(ch);
        if (startPromptMatched()) {
            log(String.format(FORMAT_FOUND_STARTPROMPT_STATUS, startPrompt, name, input));
            sendCommand();
        }
    }

    private void onEndChar(char ch) {
        response.append(ch);
        if (endPromptMatched()) {
            log(String.format(FORMAT_DONE_TASK_STATUS, endPrompt, name, response));
            finish();
        }
    }

    /**
     * A null start prompt counts as matched, so the command is sent straight away.
     */
    private boolean startPromptMatched() {
        if (startPrompt == null) {
            return true;
        }
        String str;
        if (!startPromptRegex) {
            // Compares only the last startPrompt.length() characters: with prompt "$ " and input
            // "abc$ " the tail is substring(3) = "$ ", which matches.
            str = input.substring(input.length() <= startPrompt.length() ? 0 : input.length() - startPrompt.length());
            return startPrompt.equals(str);
        } else {
            // String.matches needs the whole tail to match, so with a window of 20 and 50 input
            // characters the pattern must fit all of the last 20, for example by starting with
            // ".*".
            str = input.substring(input.length() <= regexMatchLength ? 0 : input.length() - regexMatchLength);
            return str.matches(startPrompt);
        }
    }

    private boolean endPromptMatched() {
        // Same tail rule as the start prompt: exact comparison over the prompt's length, or a full
        // regex match over the last regexMatchLength characters.
        String tailMatchString = !endPromptRegex ? response.substring(response.length() <= endPrompt.length() ? 0 : response.length() - endPrompt.length()) : response.substring(response.length() <= regexMatchLength ? 0 : response.length() - regexMatchLength);
        return endPromptRegex ? tailMatchString.matches(endPrompt) : endPrompt.equals(tailMatchString);
    }

    private void sendCommand() {
        String cmd;
        // With no command the task completes as soon as the start prompt is seen, sending nothing.
        if (command == null) {
            finish();
        } else {
            log(String.format(FORMAT_COMMAND_TASK_STATUS, command, name));
            // Changing status before stopping the old timer also ends that timer's loop, which
            // runs only while the status equals the one it started with.
            setStatus(RUNNING);
            stopTimeout();
            cmd = command + terminator;
            try {
                // An unknown charset name or a stream failure lands in the catch below, which
                // reports an error rather than a timeout.
                output.write(characterSet != null ? cmd.getBytes(characterSet) : cmd.getBytes());
                output.flush();
                // Started after the status became RUNNING, so the new timer watches the response
                // stage.
                startTimeout(endPromptTimeout);
            } catch (Exception exc) {
                // No end-prompt timer is running here, so the error callback is the only report
                // for this failure.
                error = exc;
                setStatus(COMPLETE);
                listener.onTaskError(this, exc);
            }
        }
    }

    private void finish() {
        setStatus(COMPLETE);
        stopTimeout();
        listener.onTaskCompleted(this);
    }

    private void setStatus(int status) {
        this.status = status;
        log(String.format(FORMAT_TASK_CHANGE_STATUS, name,
                command != null ? command : NO_COMMAND_NAME, STATUS_NAMES[this.status]));
    }

    /**
     * A timeout of zero or less starts no timer, so that stage may wait indefinitely.
     */
    private void startTimeout(long timeout) {
        if (timeout > 0L) {
            // The timer records the status current at its start; any later status change ends its
            // loop.
            timeoutTimer = new TimeoutTimer(timeout, status);
            timeoutTimer.start();
        }
    }

    private void stopTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.interrupt();
            timeoutTimer = null;
        }
    }

    private void log(String message) {
        // Empty messages are skipped, such as the one activate builds when there is no start
        // prompt.
        if (debug && !message.isEmpty()) {
            debugStream.println(message);
        }
    }

    /**
     * The debug stream is transient, so it is restored to System.out; listener, output and timer
     * stay null until the next activate.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        debugStream = DEFAULT_DEBUG_STREAM;
    }

    // Restores a masked string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // A single-character input gets one extra XOR on its first character before the positional
        // pass.
        if (chars.length == 1) {
            chars[0] ^= 0x49;
        }
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with a key picked by its position modulo 5, so the key
            // sequence repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one instance.
        return new String(chars).intern();
    }

    // Restores the masked name of the timeout thread.
    private static String decodeTimerName(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Receives exactly one outcome per activation: completed, cancelled, failed while writing the
     * command, or timed out.
     */
    public interface Listener {

        void onTaskCompleted(SshTask task);

        void onTaskCancelled(SshTask task);

        void onTaskError(SshTask task, Exception exc);

        void onTaskTimeout(SshTask task);
    }

    /**
     * Daemon thread, so a waiting timer never keeps the JVM alive.
     */
    private class TimeoutTimer extends Thread {

        private final long timeoutMillis;
        private final int expectedStatus;

        private TimeoutTimer(long timeoutMillis, int expectedStatus) {
            super(TIMEOUT_THREAD_NAME);
            this.setDaemon(true);
            this.timeoutMillis = timeoutMillis;
            this.expectedStatus = expectedStatus;
        }

        @Override
        public void run() {
            long expiry = Timing.deadline(timeoutMillis);
            // The deadline is checked only after each pause, so a timeout can fire up to one pause
            // late.
            while (status == expectedStatus) {
                Delay.of(500L).pause();
                if (Timing.isExpired(expiry)) {
                    onTimeout();
                }
            }
        }
    }
}
