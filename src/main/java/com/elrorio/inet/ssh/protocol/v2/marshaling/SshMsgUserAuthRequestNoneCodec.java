/*
 * The method "none" adds no fields after the three common strings, so read consumes no bytes from
 * the stream and write emits none.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Method "none": no fields (RFC 4252 section 5.2).
 */
public class SshMsgUserAuthRequestNoneCodec extends SshMsgUserAuthRequestMethodCodec {

    @Override
    public Message read(String username, String serviceName, InputStream stream) {
        // The message is built only from the user name and service name that the dispatching codec
        // has already read.
        return new SshMsgUserAuthRequestNone(username, serviceName);
    }

    /**
     * The message is not inspected, so any request type passes here.
     */
    @Override
    public void write(SshMsgUserAuthRequest<?> message, OutputStream stream) {
    }
}
