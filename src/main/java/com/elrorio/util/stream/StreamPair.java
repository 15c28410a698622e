/*
 * Connection over an input stream and an output stream that are already open, either of which may
 * be null. The permission checks only report whether each side is present, and the getters return
 * the same stream objects on every call rather than opening new ones, so a user such as
 * ObjectStreamWriter that closes the stream after each write leaves it closed for later callers. A
 * missing side makes its getter throw an IOException, except that the null itself is returned
 * while GrowableByteArrayOutputStream.strict is set.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamPair implements Connection {
    private final InputStream input;
    private final OutputStream output;
    
    private static final String[] messages;

    // the messages are stored XOR-encoded
    static {
        String[] encoded = {"", "", ""};
        messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 21;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 91;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            messages[n] = new String(chars).intern();
        }
    }
    
    /**
     * No null checks here; a missing side only shows up when its getter is called.
     */
    public StreamPair(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }
    public boolean writeAllowed() {
        return output != null;
    }
    public boolean readAllowed() {
        return input != null;
    }
    public InputStream getInputStream() throws IOException {
        if (!GrowableByteArrayOutputStream.strict && input == null) {
            throw new IOException(messages[0]);
        }
        return input;
    }
    /**
     * A missing output stream is reported with the same message as a missing input stream.
     */
    public OutputStream getOutputStream() throws IOException {
        if (!GrowableByteArrayOutputStream.strict && output == null) {
            throw new IOException(messages[0]);
        }
        return output;
    }
    /**
     * Shows both streams through their own toString.
     */
    @Override public String toString() {
        return messages[1] + input + messages[2] + output + '}';
    }
}
