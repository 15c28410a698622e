/*
 * Reads and writes the one field of SSH_MSG_SERVICE_REQUEST, a service name, using the US-ASCII
 * string methods of StringCodec in both directions, so that encoding and decoding stay symmetric.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_SERVICE_REQUEST (RFC 4253 section 10).
 */
public class SshMsgServiceRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The body is only this string, so nothing further is consumed.
        return new SshMsgServiceRequest(StringCodec.readUsAsciiValue(stream));
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // A message of any other type throws ClassCastException here.
        SshMsgServiceRequest value = (SshMsgServiceRequest) message;
        StringCodec.writeUsAsciiValue(value.serviceName, stream);
    }
}
