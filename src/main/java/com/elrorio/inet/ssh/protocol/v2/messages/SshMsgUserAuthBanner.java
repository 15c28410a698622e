/*
 * Holds a banner text and its language tag for dispatch to a Handler. Both values go through
 * Checks.notNull before they are stored. accept forwards this message with the response channel to
 * handler.handle. toString builds a labelled, quoted form from two texts that the static
 * initializer derives once, when the class loads.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

public class SshMsgUserAuthBanner extends Message<SshMsgUserAuthBanner.Handler> {

    public final String message;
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
                // The key cycles by position modulo 5: indexes 0, 5 and 10 use 68, and index 4
                // reaches the default branch and uses 54.
                switch (i % 5) {
                    case 0:
                        key = 68;
                        break;
                    case 1:
                        key = 86;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 98;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Each derived text is stored at the same index as its encoded source, and toString
            // relies on that index mapping.
            parts[n] = new String(chars).intern();
        }
        TO_STRING_PARTS = parts;
    }

    public SshMsgUserAuthBanner(String message, String languageTag) {
        Checks.notNull(message);
        this.message = message;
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
        // The parts are used in the order 1 then 0, not in array order. For message "hi" and tag
        // "en" the result is parts[1], hi, a quote, parts[0], en, a quote, then a brace.
        return TO_STRING_PARTS[1] + message + '\'' +
                TO_STRING_PARTS[0] + languageTag + '\'' +
                '}';
    }

    /**
     * Implementations receive the banner together with the channel that was given to accept.
     */
    public static interface Handler extends HandlerBase {

        public void handle(SshMsgUserAuthBanner msg, Channel<Message> response);

    }

}
