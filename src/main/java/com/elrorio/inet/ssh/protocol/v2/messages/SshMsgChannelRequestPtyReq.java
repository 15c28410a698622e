/*
 * Holds a pseudo-terminal request: the terminal name, its size in characters and in pixels, and a
 * list of TerminalMode entries. accept passes the message to a Handler with the callback narrowed
 * to a Sink.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.port.channel.Sink;
import java.util.List;

/**
 * SSH_MSG_CHANNEL_REQUEST "pty-req" (RFC 4254 section 6.2).
 */
public class SshMsgChannelRequestPtyReq extends SshMsgChannelRequest<SshMsgChannelRequestPtyReq.Handler> {

    public final String terminalEnvironmentVariable;
    /**
     * The four size fields are stored as given, with no range check; a pixel size of zero, for
     * example, stays zero.
     */
    public final int terminalCharactersWidth;
    public final int terminalRowsHeight;
    public final int terminalPixelsWidth;
    public final int terminalPixelsHeight;
    /**
     * The constructor assigns the list reference that was passed in without copying it, so later
     * changes the caller makes to that list show through this field.
     */
    public final List<TerminalMode> terminalModes;

    public SshMsgChannelRequestPtyReq(int recipientChannel, boolean wantReply, String terminalEnvironmentVariable, int terminalCharactersWidth, int terminalRowsHeight, int terminalPixelsWidth, int terminalPixelsHeight, List<TerminalMode> terminalModes) {
        super(recipientChannel, wantReply);
        Checks.notNull(terminalEnvironmentVariable);
        this.terminalEnvironmentVariable = terminalEnvironmentVariable;
        this.terminalCharactersWidth = terminalCharactersWidth;
        this.terminalRowsHeight = terminalRowsHeight;
        this.terminalPixelsWidth = terminalPixelsWidth;
        this.terminalPixelsHeight = terminalPixelsHeight;
        Checks.notNull(terminalModes);
        this.terminalModes = terminalModes;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    /**
     * Requires a Sink callback; otherwise the cast throws ClassCastException.
     */
    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, (Sink<Message>) callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelRequestPtyReq message, Sink<Message> callback);
    }
}
