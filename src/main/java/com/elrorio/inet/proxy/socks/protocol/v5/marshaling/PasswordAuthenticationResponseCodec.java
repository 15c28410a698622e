/*
 * Reads and writes the two-byte reply to password authentication: the version byte, checked on
 * read, then a status byte carried in PasswordAuthenticationResponse.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationResponse;
import com.elrorio.util.stream.binary.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PasswordAuthenticationResponseCodec extends BaseAuthenticationCodec {

    @Override
    public Message read(InputStream stream) throws IOException {
        assertVersionSupported(ByteCodec.read(stream) & 0xff);
        // Masking yields 0..255. On write, statusCode is cast back to a byte, so only its low
        // eight bits go out; for example, 256 is sent as 0.
        int status = ByteCodec.read(stream) & 0xff;
        return new PasswordAuthenticationResponse(status);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        PasswordAuthenticationResponse response = (PasswordAuthenticationResponse) message;
        ByteCodec.write((byte) VERSION, stream);
        ByteCodec.write((byte) response.statusCode, stream);
    }

}
