/*
 * Encodes and decodes the body of a SOCKS5 UDP-associate request: an address written by
 * InetAddressCodec, then a 16-bit port. Header bytes are not touched here, so a caller must handle
 * them before read or after write.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.AssociateUdpRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.binary.ShortIo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * SOCKS5 associate UDP request codec.
 */
public class AssociateUdpRequestCodec implements Codec<Message> {

    //////////
    // Read //
    //////////

    @Override
    public Message read(InputStream in) throws IOException {
        final InetAddress destinationAddress = InetAddressCodec.readValue(in);
        // Masking with 0xFFFF maps the signed short to 0..65535, so wire bytes FF FF give port
        // 65535 instead of -1.
        final int port = ShortIo.readShort(in) & 0xFFFF;
        return new AssociateUdpRequest(destinationAddress, port);
    }

    ///////////
    // Write //
    ///////////

    @Override
    public void write(Message msg, OutputStream out) throws IOException {
        // Any other Message subtype fails here with a ClassCastException before anything is
        // written.
        final AssociateUdpRequest castMsg = (AssociateUdpRequest) msg;
        InetAddressCodec.writeValue(castMsg.destinationAddress, out);
        // The narrowing cast keeps the low 16 bits, so port 65535 becomes (short)-1, which read
        // masks back to 65535.
        ShortIo.writeShort((short) castMsg.port, out);
    }

}
