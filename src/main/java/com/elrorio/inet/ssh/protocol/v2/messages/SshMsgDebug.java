/*
 * Holds a debug message together with its display flag and language tag; both strings pass through
 * Checks.notNull. accept hands the message and its unchanged callback to a Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_DEBUG (RFC 4253 section 11.3).
 */
public class SshMsgDebug extends Message<SshMsgDebug.Handler> {

    /**
     * Set by the sender; this class only stores the flag and leaves to the handler any decision
     * about showing the text.
     */
    public final boolean alwaysDisplay;
    public final String message;
    public final String languageTag;

    public SshMsgDebug(boolean alwaysDisplay, String message, String languageTag) {
        this.alwaysDisplay = alwaysDisplay;
        Checks.notNull(message);
        this.message = message;
        Checks.notNull(languageTag);
        this.languageTag = languageTag;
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
        void handle(SshMsgDebug message, Channel<Message> callback);
    }
}
