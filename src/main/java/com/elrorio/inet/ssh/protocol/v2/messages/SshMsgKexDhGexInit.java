/*
 * Carries one BigInteger e, passed to Checks.checkNotNull before being stored, and passes itself
 * to its Handler through accept. A single label is unmasked at class load and placed before e in
 * toString.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.Checks;

import java.math.BigInteger;

public class SshMsgKexDhGexInit extends Message<SshMsgKexDhGexInit.Handler> {

    public final BigInteger e;
    private static final String LABEL;

    // label is stored XOR-masked and unmasked when the class loads
    static {
        char[] chars = "".toCharArray();
        // For position 6, 6 % 5 = 1 selects key 102, and the XOR result is cast back to char.
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        LABEL = new String(chars).intern();
    }

    public SshMsgKexDhGexInit(BigInteger e) {
        Checks.checkNotNull(e);
        // Stored as given; BigInteger is immutable, so the value cannot change after construction.
        this.e = e;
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
        // e prints in decimal, followed by a closing brace.
        return LABEL + e + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhGexInit message, Channel<Message> callback);
    }
}
