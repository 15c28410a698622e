/*
 * Carries a global request of any name together with its raw payload bytes and the wantReply flag
 * stored by SshMsgGlobalRequest, and passes itself to a Handler through accept. Labels for
 * toString are unmasked once in a static initializer.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.Checks;

import java.util.Arrays;

public class SshMsgGlobalRequestUnknown extends SshMsgGlobalRequest<SshMsgGlobalRequestUnknown.Handler> {

    public final String requestName;
    /**
     * Kept as the caller's array, not a copy, so later changes to it by the caller show up here
     * and in toString.
     */
    public final byte[] data;
    private static final String[] LABELS;

    // labels are stored XOR-masked and unmasked when the class loads
    static {
        String[] labels = new String[3];
        String[] masked = {"", "", ""};
        for (int index = 0; index < masked.length; index++) {
            char[] chars = masked[index].toCharArray();
            // The key cycles by position mod 5; position 4 uses the default key 16 and position 5
            // starts over at 54.
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 54;
                        break;
                    case 1:
                        key = 126;
                        break;
                    case 2:
                        key = 117;
                        break;
                    case 3:
                        key = 71;
                        break;
                    default:
                        key = 16;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            labels[index] = new String(chars).intern();
        }
        LABELS = labels;
    }

    public SshMsgGlobalRequestUnknown(String requestName, boolean wantReply, byte[] data) {
        super(wantReply);
        Checks.checkNotNull(requestName);
        this.requestName = requestName;
        Checks.checkNotNull(data);
        this.data = data;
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
        // Prints every payload byte as a signed decimal via Arrays.toString, so a byte 0xFF shows
        // as -1; the request name is closed with a single quote.
        return LABELS[1] + requestName + '\'' + LABELS[0] + wantReply + LABELS[2] + Arrays.toString(data) + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgGlobalRequestUnknown message, Channel<Message> callback);
    }
}
