/*
 * Represents the client side of a session: it keeps everything Session holds and adds the server's
 * host public key. The constructor passes the message codec and both identification strings
 * straight to Session. toString joins the inherited fields and hostKey, each preceded by its label
 * from the static string table.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;

import java.security.PublicKey;
import java.util.Arrays;

public class ClientSession
extends Session {
    /**
     * Public and mutable, and not set by this constructor, so it holds whatever callers assign;
     * toString prints it last.
     */
    public PublicKey hostKey;
    private static final String[] strings;

    // Decodes the string table used by toString.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // Each character is XORed with one of five fixed keys, chosen by its position modulo
            // 5, so positions 0 and 5 use the same key.
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 118;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interning lets equal decoded labels share one instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    public ClientSession(MessageCodec messageCodec, IdentificationString clientIdentificationString, IdentificationString serverIdentificationString) {
        super(messageCodec, clientIdentificationString, serverIdentificationString);
    }

    @Override
    public String toString() {
        // Labels are picked by index and not in array order, so reordering the table changes which
        // label precedes which field; sessionId goes through Arrays.toString so its bytes print
        // rather than the array identity.
        return strings[7] + this.messageCodec + strings[1] + this.packetCodec + strings[6] + this.clientIdentificationString + strings[4] + this.serverIdentificationString + strings[3] + this.clientKexInitMessage + strings[0] + this.serverKexInitMessage + strings[2] + this.algorithms + strings[5] + Arrays.toString(this.sessionId) + strings[8] + this.hostKey + '}';
    }
}
