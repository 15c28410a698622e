/*
 * Pairs a public-key algorithm name with a java.security.PublicKey in a message for a Handler.
 * Both values go through Checks.notNull before they are stored. accept forwards this message and
 * the response channel to handler.handle. toString builds text from two parts, derived once by the
 * static initializer, and both field values.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

import java.security.PublicKey;

public class SshMsgUserAuthPkOk extends Message<SshMsgUserAuthPkOk.Handler> {

    public final String publicKeyAlgorithm;
    /**
     * This constructor does not compare the key's own algorithm with publicKeyAlgorithm; the two
     * values are stored independently.
     */
    public final PublicKey publicKey;
    private static final String[] TO_STRING_PARTS;

    static {
        // the texts are stored XOR-encoded with a five-value key
        String[] encoded = {"", ""};
        String[] parts = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key is picked by position modulo 5; index 2 uses 44, and index 7 also falls
                // to case 2 and uses 44.
                switch (i % 5) {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 18;
                        break;
                    case 2:
                        key = 44;
                        break;
                    case 3:
                        key = 82;
                        break;
                    default:
                        key = 21;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            parts[n] = new String(chars).intern();
        }
        TO_STRING_PARTS = parts;
    }

    public SshMsgUserAuthPkOk(String publicKeyAlgorithm, PublicKey publicKey) {
        Checks.notNull(publicKeyAlgorithm);
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        Checks.notNull(publicKey);
        this.publicKey = publicKey;
    }

    @Override
    public Class<Handler> handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel response) {
        handler.handle(this, response);
    }

    @Override
    public String toString() {
        // The algorithm name is quoted, but the key is not: it prints through its own toString, so
        // that part of the text depends on the key implementation. The parts are used in the order
        // 1 then 0.
        return TO_STRING_PARTS[1] + publicKeyAlgorithm + '\'' +
                TO_STRING_PARTS[0] + publicKey +
                '}';
    }

    public static interface Handler extends HandlerBase {

        public void handle(SshMsgUserAuthPkOk msg, Channel response);

    }

}
