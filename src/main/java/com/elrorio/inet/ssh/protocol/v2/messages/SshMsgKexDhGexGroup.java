/*
 * Carries two BigIntegers, p and g, each passed to Checks.checkNotNull before being stored, and
 * passes itself to its Handler through accept. Two labels are unmasked at class load for toString.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.Checks;

import java.math.BigInteger;

public class SshMsgKexDhGexGroup extends Message<SshMsgKexDhGexGroup.Handler> {

    /**
     * Any BigInteger is accepted; no size, sign or primality check is made here.
     */
    public final BigInteger p;
    public final BigInteger g;
    private static final String[] LABELS;

    // labels are stored XOR-masked and unmasked when the class loads
    static {
        String[] labels = new String[2];
        String[] masked = {"", ""};
        for (int index = 0; index < masked.length; index++) {
            char[] chars = masked[index].toCharArray();
            // The XOR key depends only on position mod 5, so positions 0, 5 and 10 all use key 6.
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 6;
                        break;
                    case 1:
                        key = 41;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 39;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            labels[index] = new String(chars).intern();
        }
        LABELS = labels;
    }

    public SshMsgKexDhGexGroup(BigInteger p, BigInteger g) {
        Checks.checkNotNull(p);
        this.p = p;
        Checks.checkNotNull(g);
        this.g = g;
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
        // BigInteger.toString gives decimal digits, so large values make this string long;
        // LABELS[1] precedes p and LABELS[0] precedes g.
        return LABELS[1] + p + LABELS[0] + g + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhGexGroup message, Channel<Message> callback);
    }
}
