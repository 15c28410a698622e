/*
 * Holds the codec table shared by authentication methods. Each entry ties a message number to its
 * codec and message class, and init installs all three entries in a given message codec.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthBannerCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;

/**
 * The answers every authentication method may get: failure (51), success (52) and banner (53).
 */
public class AuthenticationMessages {

    /**
     * The numbers follow RFC 4252; messages specific to one method are not listed here.
     */
    public static final MessageCodec$Entry[] ENTRIES = new MessageCodec$Entry[] {
        new MessageCodec$Entry(51, new SshMsgUserAuthFailureCodec(), SshMsgUserAuthFailure.class),
        new MessageCodec$Entry(52, new SshMsgUserAuthSuccessCodec(), SshMsgUserAuthSuccess.class),
        new MessageCodec$Entry(53, new SshMsgUserAuthBannerCodec(), SshMsgUserAuthBanner.class),
    };

    /**
     * Returns what codec.set returns, so the call can be nested inside a constructor argument.
     */
    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    private AuthenticationMessages() {
    }
}
