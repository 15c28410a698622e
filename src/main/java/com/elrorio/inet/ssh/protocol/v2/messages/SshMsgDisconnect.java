/*
 * Carries the reason code, description and language tag of a disconnect message, and passes itself
 * to a Handler in accept, which calls the handler's overload for this type with the reply
 * callback. A static initializer unmasks three labels once at class load, and toString splices
 * them between the field values.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.Checks;

public class SshMsgDisconnect extends Message<SshMsgDisconnect.Handler> {

    public final int reasonCode;
    public final String description;
    public final String languageTag;
    private static final String[] LABELS;

    // labels are stored XOR-masked and unmasked when the class loads
    static {
        String[] labels = new String[3];
        String[] masked = {"", "", ""};
        // Each character is XORed with a key picked by its position mod 5: position 7 gives 7 % 5
        // = 2, key 89, and position 10 wraps to key 118.
        for (int index = 0; index < masked.length; index++) {
            char[] chars = masked[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 118;
                        break;
                    case 1:
                        key = 123;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 92;
                        break;
                    default:
                        key = 91;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            labels[index] = new String(chars).intern();
        }
        LABELS = labels;
    }

    public SshMsgDisconnect(int reasonCode, String description, String languageTag) {
        this.reasonCode = reasonCode;
        Checks.checkNotNull(description);
        this.description = description;
        Checks.checkNotNull(languageTag);
        this.languageTag = languageTag;
    }

    /**
     * Delegates with reason.code, so both constructors leave the same state.
     */
    public SshMsgDisconnect(DisconnectReason reason, String description, String languageTag) {
        this(reason.code, description, languageTag);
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
        // Labels appear in the order 2, 1, 0; the description and languageTag are each followed by
        // a single quote, and a closing brace ends the text.
        return LABELS[2] + reasonCode + LABELS[1] + description + '\'' + LABELS[0] + languageTag + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgDisconnect message, Channel<Message> callback);
    }
}
