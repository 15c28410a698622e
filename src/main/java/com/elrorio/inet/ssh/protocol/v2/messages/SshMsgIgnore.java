/*
 * Wraps the payload of an ignore message, passes it to Checks.checkNotNull before storing it, and
 * hands itself to its Handler through accept. One label is unmasked at class load and reused by
 * toString.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.Checks;

public class SshMsgIgnore extends Message<SshMsgIgnore.Handler> {

    public final byte[] data;
    private static final String LABEL;

    // label is stored XOR-masked and unmasked when the class loads
    static {
        char[] chars = "".toCharArray();
        // Same position-based key cycle as the other messages: position 3 XORs with 99, and
        // position 8 also with 99.
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // intern makes equal label strings share one pooled instance.
        LABEL = new String(chars).intern();
    }

    public SshMsgIgnore(byte[] data) {
        Checks.checkNotNull(data);
        this.data = data;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, callback);
    }

    @Override
    public String toString() {
        // Only the payload length is printed, not the bytes, so a 1000-byte payload shows as the
        // label followed by 1000}.
        return LABEL + data.length + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgIgnore message, Channel<Message> callback);
    }
}
