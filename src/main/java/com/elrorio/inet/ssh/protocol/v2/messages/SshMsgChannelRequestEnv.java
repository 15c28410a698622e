/*
 * Carries one environment variable name and value for a channel, and both strings pass through
 * Checks.notNull before they are stored. accept dispatches to a Handler that receives the callback
 * as a Sink.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.port.channel.Sink;

/**
 * SSH_MSG_CHANNEL_REQUEST "env" (RFC 4254 section 6.4).
 */
public class SshMsgChannelRequestEnv extends SshMsgChannelRequest<SshMsgChannelRequestEnv.Handler> {

    public final String name;
    public final String value;

    public SshMsgChannelRequestEnv(int recipientChannel, boolean wantReply, String name, String value) {
        super(recipientChannel, wantReply);
        Checks.notNull(name);
        this.name = name;
        Checks.notNull(value);
        this.value = value;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    /**
     * The caller must pass a Channel that is also a Sink; otherwise the cast throws
     * ClassCastException and no handler runs.
     */
    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, (Sink<Message>) callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelRequestEnv message, Sink<Message> callback);
    }
}
