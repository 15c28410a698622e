/*
 * Holds a channel open request whose type is kept only as a name and whose type-specific fields
 * stay as raw bytes, so it can reach a handler without a parser for them. accept narrows the
 * callback to a MessageConnection before it dispatches.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.port.channel.MessageConnection;

/**
 * SSH_MSG_CHANNEL_OPEN of a channel type no codec knows; data holds the type-specific bytes.
 */
public class SshMsgChannelOpenUnknown extends SshMsgChannelOpen<SshMsgChannelOpenUnknown.Handler> {

    public final String channelType;
    public final byte[] data;

    public SshMsgChannelOpenUnknown(int senderChannel, long initialWindowSize, int maximumPacketSize, String channelType, byte[] data) {
        super(senderChannel, initialWindowSize, maximumPacketSize);
        Checks.notNull(channelType);
        this.channelType = channelType;
        Checks.notNull(data);
        this.data = data;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    /**
     * The callback must be a MessageConnection; any other Channel makes the cast throw
     * ClassCastException before the handler is called.
     */
    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, (MessageConnection<Message>) callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelOpenUnknown message, MessageConnection<Message> callback);
    }
}
