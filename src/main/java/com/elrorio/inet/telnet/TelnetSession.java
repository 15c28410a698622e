/*
 * Runs a telnet conversation as a series of steps over one Telnet connection. Each login, password
 * or command step becomes a TelnetTask that is queued on a TelnetScript, and the calling thread
 * polls that task until it completes, times out or is interrupted. Prompts, their regex flags, the
 * terminator and the regex match length are copied into each task when it is built, so changing
 * them affects only later calls. Public methods other than interrupt are synchronized, so callers
 * take turns; interrupt sets a volatile flag that a waiting call reads, which lets another thread
 * stop the wait.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.PrintStream;

public class TelnetSession {
    /**
     * Login and password prompts start from entries of the decoded string table, and the shell
     * prompt starts empty; each has a matching regex flag below.
     */
    private String loginPrompt;
    private String passwordPrompt;
    private String shellPrompt;
    /**
     * Appended to every line a task sends; it defaults to a single newline.
     */
    private String commandTerminator;
    private Telnet telnet;
    /**
     * Queue of pending tasks; it is built on the same Telnet instance and cleared after each
     * finished step.
     */
    private TelnetScript script;
    private boolean loginPromptRegex;
    private boolean passwordPromptRegex;
    private boolean shellPromptRegex;
    /**
     * Sleep in milliseconds between checks in sendWait only; send always sleeps 100 ms and connect
     * always sleeps 500 ms.
     */
    private int pollingInterval;
    /**
     * Handed to every task this class builds; its meaning is defined by TelnetTask.
     */
    private int regexMatchLength;
    /**
     * Volatile because interrupt sets it without taking the lock that the waiting thread holds.
     */
    private volatile boolean interrupted;
    /**
     * Stays null unless a constructor is given one; sendRaw then falls back to the platform
     * default encoding.
     */
    private String characterSet;

    /**
     * Constructors without a port use 23, the standard telnet port, and every constructor ends in
     * the four-argument form.
     */
    public TelnetSession(String hostname) {
        this(hostname, 23, null, true);
    }

    public TelnetSession(String hostname, boolean addSessionListener) {
        this(hostname, 23, null, addSessionListener);
    }

    public TelnetSession(String hostname, String characterSet) {
        this(hostname, 23, characterSet, true);
    }

    public TelnetSession(String hostname, String characterSet, boolean addSessionListener) {
        this(hostname, 23, characterSet, addSessionListener);
    }

    public TelnetSession(String hostname, int port, boolean addSessionListener) {
        this(hostname, port, null, addSessionListener);
    }

    public TelnetSession(String hostname, int port) {
        this(hostname, port, null, true);
    }

    public TelnetSession(String hostname, int port, String characterSet) {
        this(hostname, port, characterSet, true);
    }

    public TelnetSession(String hostname, int port, String characterSet, boolean addSessionListener) {
        this.loginPromptRegex = false;
        this.passwordPromptRegex = false;
        this.shellPrompt = "";
        this.shellPromptRegex = false;
        this.commandTerminator = "\n";
        this.pollingInterval = 100;
        this.regexMatchLength = 20;
        this.interrupted = false;
        this.characterSet = null;
        this.loginPrompt = strings[8];
        this.passwordPrompt = strings[7];
        // The Telnet object is created first because both the optional listener and the script
        // need it.
        this.telnet = new Telnet(hostname, port);
        // A null character set leaves the Telnet object with its own default.
        if (characterSet != null) {
            this.characterSet = characterSet;
            this.telnet.setCharacterSet(characterSet);
        }

        if (addSessionListener) {
            // The listener is attached before any connect, so it sees the whole session when
            // requested.
            this.telnet.addTelnetListener(new TelnetSession$TelnetSessionListener(this, this));
        }

        this.script = new TelnetScript(this.telnet);
    }

    /**
     * Only sets a flag; the task is cancelled by whichever send, sendWait or connect call is
     * polling it.
     */
    public void interrupt() {
        this.interrupted = true;
        this.debug(strings[0]);
    }

    /**
     * Queues up to two tasks, opens the connection, then blocks until the queued steps finish; it
     * throws TelnetTaskTimeoutException if a step times out.
     */
    public synchronized void connect(String login, String password, int timeout) throws TelnetException {
        // With both login and password null no task is queued, so the call only connects, unless
        // earlier tasks are still on the script.
        if (null != login && null != password) {
            TelnetTask loginTask = new TelnetTask(strings[2], this.loginPrompt, login, this.passwordPrompt);
            loginTask.setTerminator(this.commandTerminator);
            loginTask.setStartPromptRegex(this.loginPromptRegex);
            loginTask.setEndPromptRegex(this.passwordPromptRegex);
            loginTask.setRegexMatchLength(this.regexMatchLength);
            // Non-positive timeouts leave each task's own defaults in place.
            if (timeout > 0) {
                loginTask.setStartPromptTimeout(timeout);
                loginTask.setEndPromptTimeout(timeout);
            }

            TelnetTask passwordTask = new TelnetTask(strings[6], this.passwordPrompt, password, this.shellPrompt);
            passwordTask.setTerminator(this.commandTerminator);
            passwordTask.setStartPromptRegex(this.passwordPromptRegex);
            passwordTask.setEndPromptRegex(this.shellPromptRegex);
            passwordTask.setRegexMatchLength(this.regexMatchLength);
            // The login task already waits, with this timeout, for the password prompt that this
            // task starts from, so only the end prompt gets a timeout here.
            if (timeout > 0) {
                passwordTask.setEndPromptTimeout(timeout);
            }

            // Tasks copy the Telnet debug settings at build time, so a later setDebug does not
            // reach tasks that are already queued.
            loginTask.setDebug(this.telnet.getDebug());
            loginTask.setDebugStream(this.telnet.getDebugStream());
            passwordTask.setDebug(this.telnet.getDebug());
            passwordTask.setDebugStream(this.telnet.getDebugStream());
            this.script.addTask(loginTask);
            this.script.addTask(passwordTask);
        } else if (null == login && null != password) {
            TelnetTask passwordTask = new TelnetTask(strings[6], this.passwordPrompt, password, this.shellPrompt);
            passwordTask.setTerminator(this.commandTerminator);
            passwordTask.setStartPromptRegex(this.passwordPromptRegex);
            passwordTask.setEndPromptRegex(this.shellPromptRegex);
            passwordTask.setRegexMatchLength(this.regexMatchLength);
            if (timeout > 0) {
                passwordTask.setStartPromptTimeout(timeout);
                passwordTask.setEndPromptTimeout(timeout);
            }

            passwordTask.setDebug(this.telnet.getDebug());
            passwordTask.setDebugStream(this.telnet.getDebugStream());
            this.script.addTask(passwordTask);
        } else if (null != login && null == password) {
            TelnetTask loginTask = new TelnetTask(strings[2], this.loginPrompt, login, this.shellPrompt);
            loginTask.setTerminator(this.commandTerminator);
            loginTask.setStartPromptRegex(this.loginPromptRegex);
            loginTask.setEndPromptRegex(this.shellPromptRegex);
            loginTask.setRegexMatchLength(this.regexMatchLength);
            if (timeout > 0) {
                loginTask.setStartPromptTimeout(timeout);
                loginTask.setEndPromptTimeout(timeout);
            }

            loginTask.setDebug(this.telnet.getDebug());
            loginTask.setDebugStream(this.telnet.getDebugStream());
            this.script.addTask(loginTask);
        }

        // The timeout must reach Telnet before connect, which is the next step that can use it.
        if (timeout > 0) {
            this.telnet.setTimeout(timeout);
        }

        TelnetTask task = this.script.firstTask;
        this.telnet.connect();
        if (null != task) {
            // wait for each task up to the last one, which is handled below
            while (true) {
                // Polls every 500 ms until the task completes or the flag is raised.
                while (!task.isComplete() && !this.interrupted) {
                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        // Turning the sleep's interruption into the session flag ends this wait
                        // and the later ones, and the thread's interrupt status is restored for
                        // the caller.
                        this.interrupted = true;
                        Thread.currentThread().interrupt();
                    }
                }

                if (task.isTimedOut()) {
                    throw new TelnetTaskTimeoutException(task);
                }

                task = task.nextTask;
                // With login and password tasks, the first pass waits on the login task, moves to
                // the password task, finds no next task and stops, so the password task is left
                // for the final wait. With only one task, task becomes null and the loop ends at
                // once.
                if (null == task || null == task.nextTask || this.interrupted) {
                    break;
                }
            }

            // The flag is left set here, so the final wait below skips its polling, cancels the
            // last task and clears the flag.
            if (this.interrupted) {
                if (task != null) {
                    this.debug(strings[4]);
                    task.cancel();
                    this.debug(strings[5]);
                }
            }
        }

        // When only one task exists, it is both first and last and is already complete, so this
        // wait returns at once and only the timeout check repeats.
        task = this.script.lastTask;
        if (null != task) {
            while (!task.isComplete() && !this.interrupted) {
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    this.interrupted = true;
                    Thread.currentThread().interrupt();
                }
            }

            if (this.interrupted) {
                task.cancel();
                // Clearing the flag lets the next send or connect wait normally.
                this.interrupted = false;
            }

            if (task.isTimedOut()) {
                throw new TelnetTaskTimeoutException(task);
            }
        }

        this.debug(strings[3]);
        // Clearing the script means the next call queues onto an empty script.
        this.script.clear();
        this.debug(strings[1]);
    }

    public synchronized void connect(String login, String password) throws TelnetException {
        // -1 is not positive, so no timeouts are set on the tasks or on Telnet.
        this.connect(login, password, -1);
    }

    public synchronized String send(String command, long timeout) throws TelnetException {
        // The reply counts as finished when the shell prompt appears, matched as a regex if
        // setShellPrompt asked for one.
        TelnetTask task = new TelnetTask(null, command, this.shellPrompt);
        task.setTerminator(this.commandTerminator);
        task.setEndPromptRegex(this.shellPromptRegex);
        task.setRegexMatchLength(this.regexMatchLength);
        // The command text is written to the debug output before the task is queued.
        this.script.telnet.debug(command);
        if (timeout > 0L) {
            task.setEndPromptTimeout(timeout);
        }

        this.script.addTask(task);

        do {
            if (task.isComplete() || this.interrupted) {
                // After an interrupt the task is cancelled, and the timeout check and response
                // read below still run before the method returns.
                if (this.interrupted) {
                    task.cancel();
                    this.interrupted = false;
                }

                // A timed-out task throws here, before the script is cleared.
                if (task.isTimedOut()) {
                    throw new TelnetTaskTimeoutException(task);
                }

                String response = task.getResponse();
                this.script.clear();
                return response;
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                this.interrupted = true;
                Thread.currentThread().interrupt();
            }
        } while (true);
    }

    public synchronized String send(String command) throws TelnetException {
        return this.send(command, -1L);
    }

    public synchronized String sendWait(String command, String prompt, long timeout) throws TelnetException {
        return this.sendWait(command, prompt, false, timeout);
    }

    /**
     * Unlike send, the end prompt and its regex flag come from the caller instead of the shell
     * prompt settings.
     */
    public synchronized String sendWait(String command, String prompt, boolean regex, long timeout) throws TelnetException {
        TelnetTask task = new TelnetTask(null, command, prompt);
        task.setEndPromptRegex(regex);
        task.setRegexMatchLength(this.regexMatchLength);
        if (timeout > 0L) {
            task.setEndPromptTimeout(timeout);
        }

        task.setTerminator(this.commandTerminator);
        this.script.addTask(task);

        do {
            if (task.isComplete() || this.interrupted) {
                if (this.interrupted) {
                    task.cancel();
                    this.interrupted = false;
                }

                if (task.isTimedOut()) {
                    throw new TelnetTaskTimeoutException(task);
                }

                String response = task.getResponse();
                this.script.clear();
                return response;
            }

            try {
                // The wait uses the configurable polling interval; an interruption also prints its
                // stack trace before setting the session flag.
                Thread.sleep(this.pollingInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
                this.interrupted = true;
                Thread.currentThread().interrupt();
            }
        } while (true);
    }

    public synchronized String sendWait(String command, String prompt) throws TelnetException {
        return this.sendWait(command, prompt, false, -1L);
    }

    public synchronized String sendWait(String command, String prompt, boolean regex) throws TelnetException {
        return this.sendWait(command, prompt, regex, -1L);
    }

    /**
     * Writes the command and the terminator straight to the output stream, with no task and no
     * wait for a prompt. It relies on Telnet's stream being a TelnetOutputStream, or the cast
     * throws ClassCastException.
     */
    public synchronized void sendNoWait(String command) throws IOException {
        TelnetOutputStream output = (TelnetOutputStream) this.telnet.getOutputStream();
        output.println(command, this.commandTerminator);
    }

    /**
     * Sends bytes with no terminator, encoded in the session character set when one was given, and
     * flushes at once.
     */
    public synchronized void sendRaw(String data) throws IOException {
        TelnetOutputStream output = (TelnetOutputStream) this.telnet.getOutputStream();
        if (this.characterSet != null) {
            output.write(data.getBytes(this.characterSet));
        } else {
            output.write(data.getBytes());
        }

        output.flush();
    }

    public synchronized void disconnect() throws TelnetException {
        this.telnet.disconnect();
    }

    public synchronized String getLoginPrompt() {
        return this.loginPrompt;
    }

    public synchronized String getPasswordPrompt() {
        return this.passwordPrompt;
    }

    public synchronized String getShellPrompt() {
        return this.shellPrompt;
    }

    public synchronized void setLoginPrompt(String prompt) {
        this.setLoginPrompt(prompt, false);
    }

    /**
     * New prompt values apply only to tasks built after this call.
     */
    public synchronized void setLoginPrompt(String prompt, boolean regex) {
        this.loginPrompt = prompt;
        this.loginPromptRegex = regex;
    }

    public synchronized void setPasswordPrompt(String prompt) {
        this.setPasswordPrompt(prompt, false);
    }

    public synchronized void setPasswordPrompt(String prompt, boolean regex) {
        this.passwordPrompt = prompt;
        this.passwordPromptRegex = regex;
    }

    public synchronized void setShellPrompt(String prompt) {
        this.setShellPrompt(prompt, false);
    }

    public synchronized void setShellPrompt(String prompt, boolean regex) {
        this.shellPrompt = prompt;
        this.shellPromptRegex = regex;
    }

    public synchronized void setRegexMatchLength(int length) {
        this.regexMatchLength = length;
    }

    public synchronized int getRegexMatchLength() {
        return this.regexMatchLength;
    }

    public synchronized void setPollingInterval(int interval) {
        this.pollingInterval = interval;
    }

    public synchronized int getPollingInterval() {
        return this.pollingInterval;
    }

    public synchronized boolean isDebug() {
        return this.telnet.getDebug();
    }

    public synchronized void debug(String message) {
        this.telnet.debug(message);
    }

    public synchronized void setDebug(boolean debug) {
        this.telnet.setDebug(debug);
    }

    public synchronized void setDebugStream(PrintStream stream) {
        this.telnet.setDebugStream(stream);
    }

    public synchronized PrintStream getDebugStream() {
        return this.telnet.getDebugStream();
    }

    public synchronized String getCommandTerminator() {
        return this.commandTerminator;
    }

    public synchronized void setCommandTerminator(String terminator) {
        this.commandTerminator = terminator;
    }

    public synchronized int getPort() {
        return this.telnet.getPort();
    }

    public synchronized String getHostname() {
        return this.telnet.getHostname();
    }

    public synchronized void setHostname(String hostname) {
        this.telnet.setHostname(hostname);
    }

    public synchronized void setPort(int port) {
        this.telnet.setPort(port);
    }

    public synchronized void addTelnetListener(TelnetListener listener) {
        this.telnet.addTelnetListener(listener);
    }

    public synchronized void removeTelnetListener(TelnetListener listener) {
        this.telnet.removeTelnetListener(listener);
    }

    /**
     * Sleeps while holding the session lock, so other synchronized calls wait too; an interruption
     * ends the sleep early and is ignored.
     */
    public synchronized void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }

    }

    public synchronized Telnet getTelnet() {
        return this.telnet;
    }

    /**
     * Static and package-private, it gives the session's Telnet to package code without going
     * through the synchronized getter.
     */
    static Telnet accessTelnet(TelnetSession session) {
        return session.telnet;
    }

    /**
     * Indexes used above: 0 for the interrupt message, 1 and 3 for the end of connect, 2 and 6 for
     * the task names, 4 and 5 around a cancel, and 7 and 8 for the default prompts.
     */
    private static final String[] strings;

    // strings are stored XOR-encoded and decoded once when the class loads
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // Each character is XORed with a key chosen by its position mod 5, so the five
                // keys repeat along the string.
                switch (i % 5) {
                    case 0:
                        key = 53;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 116;
                        break;
                    default:
                        key = 104;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes each decoded string the shared canonical instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

}
