/*
 * Tells a channel how many more bytes it may send. bytesToAdd is a long, so an unsigned 32-bit
 * count such as 4294967295 fits without turning negative, and accept dispatches with the callback
 * narrowed to a MessageConnection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.port.channel.MessageConnection;

/**
 * SSH_MSG_CHANNEL_WINDOW_ADJUST (RFC 4254 section 5.2).
 */
public class SshMsgChannelWindowAdjust extends Message<SshMsgChannelWindowAdjust.Handler> {

    public final int recipientChannel;
    /**
     * No range check is made, so a negative value or one above 4294967295 is stored unchanged.
     */
    public final long bytesToAdd;

    public SshMsgChannelWindowAdjust(int recipientChannel, long bytesToAdd) {
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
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
        void handle(SshMsgChannelWindowAdjust message, MessageConnection<Message> callback);
    }
}
