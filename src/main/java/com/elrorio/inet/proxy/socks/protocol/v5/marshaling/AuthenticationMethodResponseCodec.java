/*
 * Encodes and decodes the SOCKS5 server's method-selection reply: a version byte followed by the
 * single chosen method byte. read rejects a wrong version through BaseCodec before it reads the
 * method.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.binary.ByteIo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SOCKS5 authentication method codec.
 */
public class AuthenticationMethodResponseCodec extends BaseCodec {

    //
    // SOCKS5 message layout:
    //
    //     o  VER    protocol version: X'05'
    //     o  METHOD: the method selected from the METHODS
    //

    //////////
    // Read //
    //////////

    @Override
    public Message read(InputStream in) throws IOException {
        assertVersionSupported(ByteIo.readByte(in) & 0xFF);
        // The mask keeps the method unsigned, so 0xFF reads back as 255.
        final int method = ByteIo.readByte(in) & 0xFF;
        return new AuthenticationMethodResponse(method);
    }

    ///////////
    // Write //
    ///////////

    @Override
    public void write(Message msg, OutputStream out) throws IOException {
        final AuthenticationMethodResponse castMsg = (AuthenticationMethodResponse) msg;
        ByteIo.writeByte((byte) VERSION, out);
        // Only the low 8 bits of method are written, so 256 would go out as 0.
        ByteIo.writeByte((byte) castMsg.method, out);
    }
}
