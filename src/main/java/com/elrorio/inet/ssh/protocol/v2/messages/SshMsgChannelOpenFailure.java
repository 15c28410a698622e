/*
 * Carries the refusal of a channel open with a numeric reason, a description and a language tag,
 * and dispatches to its Handler with the callback as a plain Channel. Both strings go through
 * Checks.notNull before being stored.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_CHANNEL_OPEN_FAILURE (RFC 4254 section 5.1).
 */
public class SshMsgChannelOpenFailure extends Message<SshMsgChannelOpenFailure.Handler> {

    public final int recipientChannel;
    public final int reasonCode;
    public final String description;
    public final String languageTag;

    public SshMsgChannelOpenFailure(int recipientChannel, int reasonCode, String description, String languageTag) {
        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        Checks.notNull(description);
        this.description = description;
        Checks.notNull(languageTag);
        this.languageTag = languageTag;
    }

    public SshMsgChannelOpenFailure(int recipientChannel, ChannelOpenFailureReason reason, String description, String languageTag) {
        // The enum gives only its code, so SSH_OPEN_UNKNOWN_CHANNEL_TYPE becomes 3; the int
        // constructor also accepts codes the enum does not list.
        this(recipientChannel, reason.code, description, languageTag);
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
        void handle(SshMsgChannelOpenFailure message, Channel<Message> callback);
    }
}
