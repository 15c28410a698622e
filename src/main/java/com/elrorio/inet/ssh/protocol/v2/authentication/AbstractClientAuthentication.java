package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$EntryProvider;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Checks;

/**
 * Base of the client authentication methods: sets up the message codec of the method, reads the answers
 * (keeping the last banner the server sent) and tells success from failure.
 */
public abstract class AbstractClientAuthentication implements ClientAuthentication {

    public static boolean flowFlag;
    public static boolean statusFlag;

    protected final MessageCodec$EntryProvider codecEntryProvider;
    protected String banner;
    protected String bannerLanguageTag;

    protected AbstractClientAuthentication(MessageCodec$EntryProvider codecEntryProvider) {
        Checks.notNull(codecEntryProvider);
        this.codecEntryProvider = codecEntryProvider;
    }

    protected void init(TransportConnection connection) {
        banner = null;
        bannerLanguageTag = null;
    }

    /** The next answer of the server that is not a banner. */
    protected Message receive(TransportConnection connection) throws Exception {
        Message message;
        while ((message = connection.read()) instanceof SshMsgUserAuthBanner) {
            banner = ((SshMsgUserAuthBanner) message).message;
            bannerLanguageTag = ((SshMsgUserAuthBanner) message).languageTag;
        }
        return message;
    }

    protected void assertSuccess(Message message) throws InvalidCredentialsException {
        if (!(message instanceof SshMsgUserAuthSuccess)) {
            throw new InvalidCredentialsException();
        }
    }
}
