/*
 * Carries a host key, a BigInteger f and a Signature, each passed to Checks.checkNotNull before
 * being stored, and passes itself to its Handler through accept. A fourth field, hostKeyBlob, is
 * left for other code to set after construction. Four labels are unmasked at class load for
 * toString.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.Checks;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Arrays;

public class SshMsgKexDhGexReply extends Message<SshMsgKexDhGexReply.Handler> {

    public final PublicKey hostKey;
    public final BigInteger f;
    public final Signature signature;
    /**
     * Not final and not set by the constructor, so it stays null until assigned, and any reader
     * must allow for that.
     */
    public byte[] hostKeyBlob;
    private static final String[] LABELS;

    // labels are stored XOR-masked and unmasked when the class loads
    static {
        String[] labels = new String[4];
        String[] masked = {"", "", "", ""};
        for (int index = 0; index < masked.length; index++) {
            char[] chars = masked[index].toCharArray();
            // Position 9 gives 9 % 5 = 4, which falls to the default key 29.
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 48;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 29;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            labels[index] = new String(chars).intern();
        }
        LABELS = labels;
    }

    public SshMsgKexDhGexReply(PublicKey hostKey, BigInteger f, Signature signature) {
        Checks.checkNotNull(hostKey);
        this.hostKey = hostKey;
        Checks.checkNotNull(f);
        this.f = f;
        Checks.checkNotNull(signature);
        this.signature = signature;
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
        // Labels run in the order 1, 3, 0, 2; hostKey and signature use their own toString, and a
        // null hostKeyBlob prints as null through Arrays.toString.
        return LABELS[1] + hostKey + LABELS[3] + f + LABELS[0] + signature + LABELS[2] + Arrays.toString(hostKeyBlob) + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhGexReply message, Channel<Message> callback);
    }
}
