/*
 * Carries three ints, min, n and max, and passes itself to its Handler through accept. Because its
 * fields are primitives, the constructor makes no Checks calls. Three labels are unmasked at class
 * load for toString.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;

public class SshMsgKexDhGexRequest extends Message<SshMsgKexDhGexRequest.Handler> {

    public final int min;
    public final int n;
    public final int max;
    private static final String[] LABELS;

    // labels are stored XOR-masked and unmasked when the class loads
    static {
        String[] labels = new String[3];
        String[] masked = {"", "", ""};
        for (int index = 0; index < masked.length; index++) {
            char[] chars = masked[index].toCharArray();
            // Each position uses key 91, 101, 119, 77 or 102 in turn, so position 12 uses 12 % 5 =
            // 2, key 119.
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 101;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 77;
                        break;
                    default:
                        key = 102;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            labels[index] = new String(chars).intern();
        }
        LABELS = labels;
    }

    /**
     * Values are stored as given, with no check that min <= n <= max or that any is positive, so a
     * request of 8192, 2048, 1024 is accepted unchanged.
     */
    public SshMsgKexDhGexRequest(int min, int n, int max) {
        this.min = min;
        this.n = n;
        this.max = max;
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
        // min, n and max follow LABELS[1], LABELS[2] and LABELS[0], in that order.
        return LABELS[1] + min + LABELS[2] + n + LABELS[0] + max + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgKexDhGexRequest message, Channel<Message> callback);
    }
}
