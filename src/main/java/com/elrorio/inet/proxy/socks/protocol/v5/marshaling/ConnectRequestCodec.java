/*
 * Encodes the body of a connect request as a typed address followed by a two-byte port, with no
 * version or command bytes of its own; Messages registers it under command code 1 for
 * CommandRequestCodec.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.binary.ShortCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class ConnectRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        InetAddress destinationAddress = InetAddressCodec.readValue(stream);
        // Masking with 0xffff maps the signed short back to 0..65535.
        int port = ShortCodec.read(stream) & 0xffff;
        return new ConnectRequest(destinationAddress, port);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        ConnectRequest request = (ConnectRequest) message;
        InetAddressCodec.writeValue(request.destinationAddress, stream);
        // Casting to short keeps the low 16 bits, so 65535 goes out as 0xFFFF and reads back as
        // 65535.
        ShortCodec.write((short) request.port, stream);
    }

}
