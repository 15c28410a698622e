/*
 * Holds a prompt and its language tag for dispatch to a Handler. Both values go through
 * Checks.notNull before they are stored. accept passes this message and the response channel to
 * handler.handle. toString joins two texts, derived once by the static initializer, with the
 * quoted field values.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

public class SshMsgUserAuthPasswdChangeReq extends Message<SshMsgUserAuthPasswdChangeReq.Handler> {

    public final String prompt;
    public final String languageTag;
    private static final String[] TO_STRING_PARTS;

    static {
        // the texts are stored XOR-encoded with a five-value key
        String[] encoded = {"", ""};
        String[] parts = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // Cases 0 and 1 both use 37, so the first two characters of every five-character
                // block are combined with the same value.
                switch (i % 5) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 37;
                        break;
                    case 2:
                        key = 53;
                        break;
                    case 3:
                        key = 91;
                        break;
                    default:
                        key = 29;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Each result is placed at the index of its source, and toString reads those indexes
            // directly.
            parts[n] = new String(chars).intern();
        }
        TO_STRING_PARTS = parts;
    }

    public SshMsgUserAuthPasswdChangeReq(String prompt, String languageTag) {
        Checks.notNull(prompt);
        this.prompt = prompt;
        Checks.notNull(languageTag);
        this.languageTag = languageTag;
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
        // Here the indexes are used in order, 0 then 1. For prompt "New?" and tag "en" the result
        // is parts[0], New?, a quote, parts[1], en, a quote, then a brace.
        return TO_STRING_PARTS[0] + prompt + '\'' +
                TO_STRING_PARTS[1] + languageTag + '\'' +
                '}';
    }

    /**
     * Implementations get this message together with the typed response channel that was given to
     * accept.
     */
    public static interface Handler extends HandlerBase {

        public void handle(SshMsgUserAuthPasswdChangeReq msg, Channel<Message> response);

    }

}
