/*
 * Carries the server's side of a key exchange: a host public key, a value f and a signature, plus
 * an optional raw host-key blob. The three constructor arguments are final once they are set.
 * hostKeyBlob is a public field that the constructor never sets, so it stays null until other code
 * assigns it. accept passes the message to the nested Handler, and toString joins four text parts,
 * decoded at class load, with the field values.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.Checks;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Arrays;

public class SshMsgKexDhReply extends Message<SshMsgKexDhReply.Handler> {

    public final PublicKey      hostKey;
    public final BigInteger     f;
    public final Signature      signature;
    /**
     * Not final and not set by the constructor; holds null until code assigns it.
     */
    public       byte[]         hostKeyBlob;

    private static final String[] TO_STRING_PARTS = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Each argument goes through Checks.notNull just before it is stored, in the order hostKey, f,
     * signature.
     */
    public SshMsgKexDhReply(PublicKey hostKey, BigInteger f, Signature signature) {
        Checks.notNull(hostKey);
        this.hostKey   = hostKey;
        Checks.notNull(f);
        this.f         = f;
        Checks.notNull(signature);
        this.signature = signature;
    }

    // XOR-decodes the text with a repeating five-value key.
    private static String decode(String text) {
        // Works on a copy of the input's characters and changes each one in place.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by i % 5, so positions 0 and 5 get the same key and position 6
            // gets the same key as position 1.
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        // Calls back with this so the handler receives the reply with its exact type.
        handler.handle(this, callback);
    }

    @Override
    public String toString() {
        // Uses the parts in the order 1, 3, 2, 0, each of the four exactly once. A blob that is
        // still null prints as "null" through Arrays.toString.
        return TO_STRING_PARTS[1] + this.hostKey +
               TO_STRING_PARTS[3] + this.f +
               TO_STRING_PARTS[2] + this.signature +
               TO_STRING_PARTS[0] + Arrays.toString(this.hostKeyBlob) + '}';
    }

    public static interface Handler extends HandlerBase {

        public void handle(SshMsgKexDhReply message, Channel<Message> channel);
    }
}
