/*
 * Encodes and decodes the SOCKS5 greeting, in which a client lists the authentication methods it
 * supports. The layout is a version byte, a count byte and then one byte per method. read checks
 * the version through BaseCodec before consuming anything more, so a stream with the wrong version
 * fails after a single byte.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.binary.ByteIo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SOCKS5 codec for authentication method request message.
 */
public class AuthenticationMethodRequestCodec extends BaseCodec {

    //
    // SOCKS5 message layout:
    //
    //     o  VER    protocol version: X'05'
    //     o  NMETHODS: number of methods supported
    //     o  METHODS: method
    //

    //////////
    // Read //
    //////////

    @Override
    public Message read(InputStream in) throws IOException {
        int counterValue = BaseCodec.counter;
        // An IOException from the version check stops the read before the count byte is taken.
        assertVersionSupported(ByteIo.readByte(in) & 0xFF);

        // NMETHODS is unsigned, so 0xFF gives 255 slots, while 0 gives an empty array and no
        // method bytes are read.
        final int methodCount = ByteIo.readByte(in) & 0xFF;
        final int methods[] = new int[methodCount];

        int c = 0;
        while (c < methods.length) {
            // Each method byte is masked into 0..255 before it is stored, so 0x80 becomes 128
            // instead of -128.
            methods[c] = ByteIo.readByte(in) & 0xFF;
            c++;
            if (counterValue != 0) {
                break;
            }
        }

        final AuthenticationMethodRequest request = new AuthenticationMethodRequest(methods);
        if (com.elrorio.inet.ssh.protocol.messages.Message.counter != 0) {
            counterValue++;
            BaseCodec.counter = counterValue;
        }
        return request;
    }

    ///////////
    // Write //
    ///////////

    @Override
    public void write(Message msg, OutputStream out) throws IOException {
        final int counterValue = BaseCodec.counter;
        final AuthenticationMethodRequest castMsg = (AuthenticationMethodRequest) msg;
        ByteIo.writeByte((byte) VERSION, out);
        // The count is narrowed to one byte, so 256 methods would be written as 0.
        ByteIo.writeByte((byte) castMsg.methods.length, out);

        int c = 0;
        while (c < castMsg.methods.length) {
            ByteIo.writeByte((byte) castMsg.methods[c], out);
            c++;
            if (counterValue != 0) {
                break;
            }
        }
    }
}
