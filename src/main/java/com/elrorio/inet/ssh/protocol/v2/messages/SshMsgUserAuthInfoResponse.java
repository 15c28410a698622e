/*
 * Wraps a list of response strings as a message for a Handler. The list goes through
 * Checks.notNull and is then stored. accept forwards this message and the response channel to
 * handler.handle. toString appends the list, followed by a brace, to a prefix that the static
 * initializer derives once.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

import java.util.List;

public class SshMsgUserAuthInfoResponse extends Message<SshMsgUserAuthInfoResponse.Handler> {

    /**
     * The list is held by reference as passed, so later edits by the caller alter this message's
     * contents.
     */
    public final List<String> responses;
    private static final String TO_STRING_PREFIX;

    static {
        // the text is stored XOR-encoded with a five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is selected by position modulo 5; index 9 gives 4, which reaches the default
            // branch and uses 37.
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    public SshMsgUserAuthInfoResponse(List<String> responses) {
        Checks.notNull(responses);
        this.responses = responses;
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
        // The list prints through its own toString, so responses a and b give the prefix, then [a,
        // b], then a brace; an empty list prints as [].
        return TO_STRING_PREFIX + responses +
                '}';
    }

    public static interface Handler extends HandlerBase {

        public void handle(SshMsgUserAuthInfoResponse msg, Channel response);

    }

}
