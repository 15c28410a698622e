/*
 * Keeps a channel request whose name is held as text and whose remaining bytes are kept raw, with
 * wantReply kept from the superclass. accept narrows the callback to a MessageConnection.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.port.channel.MessageConnection;

/**
 * SSH_MSG_CHANNEL_REQUEST of a request type no codec knows; data holds the type-specific bytes.
 */
public class SshMsgChannelRequestUnknown extends SshMsgChannelRequest<SshMsgChannelRequestUnknown.Handler> {

    public final String requestName;
    /**
     * The constructor stores the same array that was passed in and does not copy it.
     */
    public final byte[] data;

    public SshMsgChannelRequestUnknown(int recipientChannel, boolean wantReply, String requestName, byte[] data) {
        super(recipientChannel, wantReply);
        Checks.notNull(requestName);
        this.requestName = requestName;
        Checks.notNull(data);
        this.data = data;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    /**
     * A callback that is not a MessageConnection makes the cast throw ClassCastException.
     */
    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, (MessageConnection<Message>) callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelRequestUnknown message, MessageConnection<Message> callback);
    }
}
