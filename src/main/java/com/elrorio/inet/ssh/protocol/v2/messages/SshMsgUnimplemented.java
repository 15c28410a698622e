/*
 * Models a message that carries one packet sequence number and plugs it into handler dispatch.
 * handlerClass names the nested Handler interface, and accept passes this message and the response
 * channel to that handler's handle method. toString joins a prefix, built once in the static
 * initializer, with the number.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;

public class SshMsgUnimplemented extends Message<SshMsgUnimplemented.Handler> {

    public final int packetSequenceNumber;
    private static final String TO_STRING_PREFIX;

    static {
        // the text is stored XOR-encoded with a five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the character's position modulo 5, so index 7 falls to case
            // 2 and uses 76, and the pattern repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    /**
     * Any int is accepted here, including zero and negatives, because no range check is made.
     */
    public SshMsgUnimplemented(int packetSequenceNumber) {
        this.packetSequenceNumber = packetSequenceNumber;
    }

    @Override
    public Class<Handler> handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> response) {
        handler.handle(this, response);
    }

    @Override
    public String toString() {
        // The number is appended after the prefix and closed with a brace, so 3 ends the text with
        // "3}".
        return TO_STRING_PREFIX + packetSequenceNumber +
                '}';
    }

    public static interface Handler extends HandlerBase {

        public void handle(SshMsgUnimplemented msg, Channel<Message> response);

    }

}
