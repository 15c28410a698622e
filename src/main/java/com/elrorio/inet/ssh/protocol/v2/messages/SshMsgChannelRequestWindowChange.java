/*
 * Reports new terminal dimensions for a channel in characters, rows and pixels. The constructor
 * fixes wantReply to false, and accept passes the callback to a Handler as a Sink.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.port.channel.Sink;

/**
 * SSH_MSG_CHANNEL_REQUEST "window-change", never answered (RFC 4254 section 6.7).
 */
public class SshMsgChannelRequestWindowChange extends SshMsgChannelRequest<SshMsgChannelRequestWindowChange.Handler> {

    public final int terminalCharactersWidth;
    public final int terminalRowsHeight;
    public final int terminalPixelsWidth;
    public final int terminalPixelsHeight;

    /**
     * Takes no wantReply parameter; the false passed to super is the only value this type can
     * carry.
     */
    public SshMsgChannelRequestWindowChange(int recipientChannel, int terminalCharactersWidth, int terminalRowsHeight, int terminalPixelsWidth, int terminalPixelsHeight) {
        super(recipientChannel, false);
        this.terminalCharactersWidth = terminalCharactersWidth;
        this.terminalRowsHeight = terminalRowsHeight;
        this.terminalPixelsWidth = terminalPixelsWidth;
        this.terminalPixelsHeight = terminalPixelsHeight;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    /**
     * The callback must be a Sink as well as a Channel; otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, (Sink<Message>) callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelRequestWindowChange message, Sink<Message> callback);
    }
}
