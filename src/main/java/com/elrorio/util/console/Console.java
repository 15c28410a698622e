/*
 * Wraps a reader and a print stream for interactive text I/O: output helpers write straight to the
 * stream, and prompt methods print a prompt and then read one line. getInstance hands out a lazily
 * created shared instance over standard input and output. The static ProgressIndicator.enabled
 * flag is consulted throughout: while it is set, prompt text is not printed, no shared instance is
 * created, and close skips its shared-instance check. promptWithIndicator runs a ProgressIndicator
 * thread around a prompt, and constructing that indicator can change the flag before the read
 * happens.
 */
package com.elrorio.util.console;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

public class Console {
    private static final String EMPTY = "";
    /**
     * Shared instance, created once under the class lock by getInstance and read without the lock
     * by close.
     */
    private static volatile Console instance;

    private final BufferedReader input;
    private final PrintStream output;

    /**
     * Returns null if ProgressIndicator.enabled is set and no instance exists yet; once an
     * instance exists it is returned whatever the flag says.
     */
    public static synchronized Console getInstance() {
        Console instance = Console.instance;
        if (!ProgressIndicator.enabled && null == instance) {
            instance = Console.instance = new Console(new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset())), System.out);
        }

        return instance;
    }

    /**
     * The reader is always wrapped in a new BufferedReader, even if it already is one, so readLine
     * and readUntil share this one buffer.
     */
    public Console(Reader reader, PrintStream output) {
        Checks.notNull(reader);
        this.input = new BufferedReader(reader);
        Checks.notNull(output);
        this.output = output;
    }

    public void print(String text) {
        output.print(text);
    }

    public void println(String text) {
        output.println(text);
    }

    public void newLine() {
        output.println();
    }

    public void printf(String format, Object ... params) {
        output.printf(format, params);
    }

    public void printStackTrace(Throwable exception) {
        exception.printStackTrace(output);
    }

    public String prompt(String text) throws IOException {
        return promptLine(text, false);
    }

    /**
     * When newLine is true a line break follows the prompt text before reading; returns null at
     * end of input, as BufferedReader.readLine does.
     */
    public String promptLine(String text, boolean newLine) throws IOException {
        if (!ProgressIndicator.enabled) {
            print(text);

            if (newLine) {
                newLine();
            }
        }

        return readLine();
    }

    public String promptSilently(String message) throws IOException {
        return promptWithIndicator(message, EMPTY, false);
    }

    /**
     * The flag is read before the ProgressIndicator constructor, which may change it; only if it
     * was set beforehand is Message.counter incremented after the read. Stopping in finally ends
     * the indicator loop even when the read fails.
     */
    public String promptWithIndicator(String message, String progressMessage, boolean newLine) throws IOException {
        boolean scripted = ProgressIndicator.enabled;

        ProgressIndicator indicator = new ProgressIndicator(output, progressMessage);
        String line;

        try {
            indicator.start();
            line = promptLine(message, newLine);
        } finally {
            indicator.stop();
        }

        if (scripted) {
            Message.counter++;
        }

        return line;
    }

    /**
     * Loops until the reply matches one of the options case-insensitively and returns it as typed.
     * With no options it never returns, and at end of input the null reply makes toUpperCase throw
     * NullPointerException.
     */
    public String promptForOption(String prompt, String ... validOptions) throws IOException {
        List<String> validOptionList = toUpperList(validOptions);

        while (true) {
            String option = prompt(prompt);

            if (validOptionList.contains(option.toUpperCase())) {
                return option;
            }
        }
    }

    public String readLine() throws IOException {
        return input.readLine();
    }

    /**
     * Consumes characters up to and including c, or to end of input; the delimiter itself is
     * discarded.
     */
    public void readUntil(char c)
            throws IOException
    {
        int ch;

        while ((ch = input.read()) != -1) {
            if (ch == c) {
                break;
            }
        }
    }

    /**
     * While the flag is clear the shared instance is never closed, keeping standard input and
     * output open, and other instances close both reader and stream; while it is set, only the
     * output is closed.
     */
    public void close() {
        if (!ProgressIndicator.enabled) {
            if (this == instance) {
                return;
            }

            IoUtils.closeQuietly(input);
        }

        IoUtils.closeQuietly(output);
    }

    private List<String> toUpperList(String[] array) {
        List<String> list = new LinkedList<String>();

        for (String string : array) {
            list.add(string.toUpperCase());
        }

        return list;
    }

}
