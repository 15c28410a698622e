package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.Checks;

/**
 * An authentication method of SSH_MSG_USERAUTH_REQUEST: its name, the codec of its fields and the
 * message classes written under it.
 */
public class SshMsgUserAuthRequestCodec$Entry {
    public final String methodName;
    public final SshMsgUserAuthRequestMethodCodec methodCodec;
    public final Class[] messageClasses;

    public SshMsgUserAuthRequestCodec$Entry(String methodName, SshMsgUserAuthRequestMethodCodec methodCodec, Class... messageClasses) {
        Checks.notNull(methodName);
        this.methodName = methodName;
        Checks.notNull(methodCodec);
        this.methodCodec = methodCodec;
        Checks.notNull(messageClasses);
        this.messageClasses = messageClasses;
    }
}
