/*
 * Carries a single int n and passes itself to its Handler through accept; n is a primitive, so the
 * constructor makes no null check. One label is unmasked at class load and precedes n in toString.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;

public class SshMsgKexDhGexRequestOld extends Message<SshMsgKexDhGexRequestOld.Handler> {

    public final int n;
    private static final String LABEL;

    // label is stored XOR-masked and unmasked when the class loads
    static {
        char[] chars = "".toCharArray();
        // Position 4 takes the default key 101, then position 5 restarts at key 13.
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        LABEL = new String(chars).intern();
    }

    public SshMsgKexDhGexRequestOld(int n) {
        // Any int is stored, including zero or negative values; no range is enforced here.
        this.n = n;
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
        // For n = 2048 this yields the label, then 2048, then a closing brace.
        return LABEL + n + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhGexRequestOld message, Channel<Message> callback);
    }
}
