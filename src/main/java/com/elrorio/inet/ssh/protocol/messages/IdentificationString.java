/*
 * Holds the parts of an identification line as immutable public fields. handlerClass and accept
 * route the message to the nested Handler without a cast. The two version parts go through
 * Checks.notNull, while banner and comments are stored as given.
 */
package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

/**
 * The identification string each side sends first, with the lines a server may send before it
 * (RFC 4253 section 4.2). banner and comments may be null.
 */
public class IdentificationString extends Message<IdentificationString.Handler> {

    public final String banner;
    public final String protocolVersion;
    public final String softwareVersion;
    public final String comments;

    public IdentificationString(String banner, String protocolVersion, String softwareVersion, String comments) {
        this.banner = banner;
        Checks.notNull(protocolVersion);
        this.protocolVersion = protocolVersion;
        Checks.notNull(softwareVersion);
        this.softwareVersion = softwareVersion;
        this.comments = comments;
    }

    @Override
    public Class handlerClass() {
        // Names the Handler interface that accept expects, so code holding only a Message can
        // match it to a handler.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, callback);
    }

    @Override
    public String toString() {
        // The banner is left out of the text form; comments appear as null when absent.
        return "IdentificationString{protocolVersion=" + protocolVersion + ", softwareVersion=" + softwareVersion + ", comments=" + comments + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(IdentificationString message, Channel<Message> callback);
    }
}
