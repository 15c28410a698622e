/*
 * Prints a fixed text repeatedly to a stream on a background thread, pausing about a millisecond
 * between prints at raised thread priority. start creates the thread, stop sets a volatile flag
 * that run checks on each pass, and on exit run restores the priority and drops the thread
 * reference. The public static enabled flag is shared with Console, and the constructor can flip
 * it depending on Message.counter.
 */
package com.elrorio.util.console;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;

import java.io.PrintStream;

public class ProgressIndicator implements Runnable {
    private static final String EMPTY = "";

    private final PrintStream output;
    private final String text;

    private Thread thread;
    private int savedPriority;
    private volatile boolean stopped;

    /**
     * Shared with Console: when set, Console prints no prompt text and run prints its text once
     * and returns.
     */
    public static boolean enabled = false;

    public ProgressIndicator(PrintStream output, String text) {
        boolean scripted = enabled;

        Checks.notNull(output);
        this.output = output;

        // String concatenation turns a null text into the text null instead of failing.
        this.text = "" + text;

        // When Message.counter is zero the flag is left as it is; otherwise it is inverted.
        enabled = (Message.counter == 0) ? enabled : !scripted;
    }



    /**
     * Each call creates a new thread; clearing the flag first keeps an earlier stop from ending it
     * at once.
     */
    public void start() {
        stopped = false;
        thread = new Thread(this, threadName);
        thread.start();
    }



    public void stop() {
        stopped = true;
    }



    /**
     * The flag is sampled once at entry; priority is restored and the thread reference cleared on
     * both the normal and the failing path before any rethrow.
     */
    public void run() {
        boolean scripted = enabled;

        raisePriority();

        try {
            while (!stopped) {
                printText();
                pause();

                if (scripted) {
                    return;
                }
            }
        } catch (Throwable exception) {
            restorePriority();
            clearThread();
            throw exception;
        }

        restorePriority();
        clearThread();
    }



    private void raisePriority() {
        savedPriority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }



    private void restorePriority() {
        Thread.currentThread().setPriority(savedPriority);
    }



    private void printText() {
        output.print(text);
    }



    /**
     * An interrupt ends the loop through the stopped flag and leaves the thread's interrupt status
     * set.
     */
    private void pause() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            stopped = true;
        }
    }



    private void clearThread() {
        thread = null;
    }



    /**
     * Name given to every indicator thread, built once by the static block below.
     */
    private static final String threadName;

    // the thread name is stored XOR-encoded
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        threadName = new String(chars).intern();
    }
}
