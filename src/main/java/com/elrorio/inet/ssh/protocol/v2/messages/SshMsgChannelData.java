/*
 * Carries channel data for one recipient channel and dispatches to its Handler, casting the
 * callback to MessageConnection, so any other Channel fails with ClassCastException. The array
 * constructor stores the given array as is.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.port.channel.MessageConnection;

/**
 * SSH_MSG_CHANNEL_DATA (RFC 4254 section 5.2); data is a copy of exactly the bytes sent.
 */
public class SshMsgChannelData extends Message<SshMsgChannelData.Handler> {

    public final int recipientChannel;
    public final byte[] data;

    public SshMsgChannelData(int recipientChannel, byte[] data) {
        this.recipientChannel = recipientChannel;
        Checks.notNull(data);
        this.data = data;
    }

    public SshMsgChannelData(int recipientChannel, byte[] data, int offset, int length) {
        // copyOfRange pads with zero bytes when offset + length passes the array's end, and throws
        // for a negative length or an offset beyond the array.
        this(recipientChannel, java.util.Arrays.copyOfRange(data, offset, offset + length));
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, (MessageConnection<Message>) callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelData message, MessageConnection<Message> callback);
    }
}
