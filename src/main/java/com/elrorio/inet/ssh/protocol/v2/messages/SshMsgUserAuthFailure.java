/*
 * Carries a list of method names and a partial-success flag to a Handler through handlerClass and
 * accept. The list goes through Checks.notNull before it is stored, and the boolean is stored as
 * given. toString combines two texts that the static initializer derives once with both values.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

import java.util.List;

public class SshMsgUserAuthFailure extends Message<SshMsgUserAuthFailure.Handler> {

    /**
     * The list is kept by reference, and this constructor makes no copy, so later changes to the
     * caller's list also appear in this message and in its toString output.
     */
    public final List<String> authenticationsThatCanContinue;
    public final boolean partialSuccess;
    private static final String[] TO_STRING_PARTS;

    static {
        // the texts are stored XOR-encoded with a five-value key
        String[] encoded = {"", ""};
        String[] parts = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key is chosen by position modulo 5; for example, index 6 gives case 1 and
                // uses 73.
                switch (i % 5) {
                    case 0:
                        key = 93;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 5;
                        break;
                    case 3:
                        key = 97;
                        break;
                    default:
                        key = 117;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            parts[n] = new String(chars).intern();
        }
        TO_STRING_PARTS = parts;
    }

    public SshMsgUserAuthFailure(List<String> authenticationsThatCanContinue, boolean partialSuccess) {
        Checks.notNull(authenticationsThatCanContinue);
        this.authenticationsThatCanContinue = authenticationsThatCanContinue;
        this.partialSuccess = partialSuccess;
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
        // The list prints through its own toString, so a list holding password and publickey
        // appears as [password, publickey]. That is followed by parts[0], the flag (true or false)
        // and a brace. Neither value is quoted, unlike the string fields in sibling messages.
        return TO_STRING_PARTS[1] + authenticationsThatCanContinue +
                TO_STRING_PARTS[0] + partialSuccess +
                '}';
    }

    public static interface Handler extends HandlerBase {

        public void handle(SshMsgUserAuthFailure msg, Channel response);

    }

}
