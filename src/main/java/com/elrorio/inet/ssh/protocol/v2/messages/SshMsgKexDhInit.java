/*
 * Wraps one key-exchange value e as an immutable message that passes itself to a handler through
 * double dispatch. A caller builds it with a BigInteger, which goes through Checks.notNull first,
 * and accept then routes the message and the reply channel to the Handler's handle method. The
 * text prefix that toString uses is computed once, when the class loads.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.Checks;

import java.math.BigInteger;

public class SshMsgKexDhInit extends Message<SshMsgKexDhInit.Handler> {

    /**
     * Assigned once in the constructor and final, so it keeps the same value for the life of the
     * message.
     */
    public final BigInteger e;

    private static final String TO_STRING_PREFIX = decode("");

    public SshMsgKexDhInit(BigInteger e) {
        Checks.notNull(e);
        this.e = e;
    }

    // XOR-decodes the text with a repeating five-value key.
    private static String decode(String text) {
        // toCharArray returns a new array, so the characters are rewritten in place without
        // touching the caller's string.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the position modulo 5, so positions 0, 5 and 10 share the first
            // key and position 7 uses case 2.
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance for equal text, so every decode of the same input
        // yields the same object.
        return new String(chars).intern();
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        // Passing this selects the handle overload for this exact message type, with no cast
        // needed in the handler.
        handler.handle(this, callback);
    }

    @Override
    public String toString() {
        // The BigInteger is concatenated as its decimal digits.
        return TO_STRING_PREFIX + this.e + '}';
    }

    public static interface Handler extends HandlerBase {

        public void handle(SshMsgKexDhInit message, Channel<Message> channel);
    }
}
