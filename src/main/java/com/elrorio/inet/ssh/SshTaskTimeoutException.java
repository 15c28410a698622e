/*
 * Exception raised for a timed-out task that carries the task itself, with a message built from
 * two stored fragments around the task's end-prompt timeout.
 */
package com.elrorio.inet.ssh;

public class SshTaskTimeoutException extends SshException
{
    private static final long serialVersionUID = 2159866950340366808L;
    private SshTask task;
    private static final String[] MESSAGES = { decode(""), decode("") };
    
    public SshTaskTimeoutException(final SshTask task) {
        // The message always uses the end-prompt timeout, whichever stage ran out; a null task
        // throws before the superclass constructor runs.
        super(SshTaskTimeoutException.MESSAGES[1] + task.getEndPromptTimeout() + SshTaskTimeoutException.MESSAGES[0]);
        this.task = task;
    }
    
    public SshTask getTask() {
        return this.task;
    }
    
    // Restores a masked string constant.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int key;
            // The same scheme as in SshTask: each character is XORed with a key chosen by its
            // position modulo 5.
            switch (i % 5) {
                case 0: {
                    key = 122;
                    break;
                }
                case 1: {
                    key = 62;
                    break;
                }
                case 2: {
                    key = 14;
                    break;
                }
                case 3: {
                    key = 127;
                    break;
                }
                default: {
                    key = 123;
                    break;
                }
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
