/*
 * Carries the answer to a channel open: the opener's channel as recipient, the confirming side's
 * own channel as sender, plus its window and packet limits. Unlike the data and close messages,
 * accept passes the callback to the Handler as a plain Channel with no cast.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_CHANNEL_OPEN_CONFIRMATION (RFC 4254 section 5.1).
 */
public class SshMsgChannelOpenConfirmation extends Message<SshMsgChannelOpenConfirmation.Handler> {

    public final int recipientChannel;
    public final int senderChannel;
    /**
     * Held as a long to fit any uint32 window size.
     */
    public final long initialWindowSize;
    public final int maximumPacketSize;

    public SshMsgChannelOpenConfirmation(int recipientChannel, int senderChannel, long initialWindowSize, int maximumPacketSize) {
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maximumPacketSize = maximumPacketSize;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelOpenConfirmation message, Channel<Message> callback);
    }
}
