/*
 * Reports that a task ran past its end prompt timeout and keeps that task for the handler. The
 * message places the timeout value between two entries of the decoded string table.
 */
package com.elrorio.inet.telnet;

public class TelnetTaskTimeoutException extends TelnetException {
    private TelnetTask task;

    public TelnetTaskTimeoutException(TelnetTask task) {
        // The timeout is read at construction, so the message shows the value the task held when
        // it timed out.
        super(strings[1] + task.getEndPromptTimeout() + strings[0]);
        this.task = task;
    }

    /**
     * The task returned here lets a handler read its state, such as the response gathered before
     * the timeout.
     */
    public TelnetTask getTask() {
        return this.task;
    }

    private static final String[] strings;

    // strings are stored XOR-encoded and decoded once when the class loads
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The five XOR keys repeat by character position in the same way as in the session
                // class, but with different values.
                switch (i % 5) {
                    case 0:
                        key = 26;
                        break;
                    case 1:
                        key = 115;
                        break;
                    case 2:
                        key = 123;
                        break;
                    case 3:
                        key = 36;
                        break;
                    default:
                        key = 110;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
