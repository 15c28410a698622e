/*
 * A message with no fields that signals a failed request. accept passes it to the nested Handler
 * along with the reply channel. toString returns a single text, decoded once at class load, so
 * every instance prints the same.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;

public class SshMsgRequestFailure extends Message<SshMsgRequestFailure.Handler> {

    /**
     * Decoded during class initialisation and reused by every call to toString.
     */
    private static final String TO_STRING_TEXT = decode("");

    // XOR-decodes the text with a repeating five-value key.
    private static String decode(String text) {
        // Works on a fresh copy of the input's characters; position 8, for example, uses case 3
        // because 8 % 5 = 3.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the shared pooled instance for equal text.
        return new String(chars).intern();
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        // Passing this lets the handler receive the message with its exact type.
        handler.handle(this, callback);
    }

    @Override
    public String toString() {
        // Returns the same string for every instance.
        return TO_STRING_TEXT;
    }

    public static interface Handler extends HandlerBase {

        public void handle(SshMsgRequestFailure message, Channel<Message> channel);
    }
}
