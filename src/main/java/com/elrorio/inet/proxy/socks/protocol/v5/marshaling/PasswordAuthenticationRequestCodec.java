/*
 * Encodes the username and password authentication request: a version byte, checked on read, then
 * the username and the password, each through StringCodec with the same charset. The charset name
 * is set once in the static initializer, before read or write can run. Reader and writer keep the
 * same field order, username first, because both fields use the same encoding and nothing else
 * tells them apart.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationRequest;
import com.elrorio.util.stream.binary.ByteCodec;
import com.elrorio.util.stream.binary.StringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PasswordAuthenticationRequestCodec extends BaseAuthenticationCodec {

    private static final String charset;

    static {
        charset = decode("");
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        assertVersionSupported(ByteCodec.read(stream) & 0xff);
        // Read order must match write order; swapping these two lines would swap username and
        // password without any error.
        String username = StringCodec.read(charset, stream);
        String password = StringCodec.read(charset, stream);
        return new PasswordAuthenticationRequest(username, password);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        PasswordAuthenticationRequest request = (PasswordAuthenticationRequest) message;
        // VERSION is the constant inherited through BaseAuthenticationCodec, and the (byte) cast
        // keeps its low eight bits.
        ByteCodec.write((byte) VERSION, stream);
        StringCodec.write(request.username, charset, stream);
        StringCodec.write(request.password, charset, stream);
    }

    // XOR-decodes an embedded string with a repeating 5-value key
    private static String decode(String encoded) {
        // Each char's key depends on its index modulo 5, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
