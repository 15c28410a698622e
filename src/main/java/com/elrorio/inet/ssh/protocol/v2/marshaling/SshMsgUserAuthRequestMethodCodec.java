package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The fields of one authentication method, after the user name, service name and method name
 * that {@link SshMsgUserAuthRequestCodec} reads and writes.
 */
public abstract class SshMsgUserAuthRequestMethodCodec {

    public abstract Message read(String username, String serviceName, InputStream stream) throws IOException;

    public abstract void write(SshMsgUserAuthRequest<?> message, OutputStream stream) throws IOException;
}
