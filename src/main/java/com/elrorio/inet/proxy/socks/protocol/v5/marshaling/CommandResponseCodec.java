/*
 * Reads and writes a SOCKS 5 command reply: a version byte, a status byte, one reserved byte, a
 * typed bound address through InetAddressCodec, and a two-byte bound port. Reading checks the
 * version through BaseCodec before any other byte is consumed, so a wrong version stops the parse
 * at once.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.binary.ByteCodec;
import com.elrorio.util.stream.binary.ShortCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class CommandResponseCodec extends BaseCodec {

    private static final int RESERVED_ZERO = 0;

    @Override
    public Message read(InputStream stream) throws IOException {
        assertVersionSupported(ByteCodec.read(stream) & 0xff);
        // The & 0xff turns the signed byte into 0..255, so a status byte 0x80 reads as 128 rather
        // than -128.
        int status = ByteCodec.read(stream) & 0xff;
        // reserved byte, ignored
        ByteCodec.read(stream);
        InetAddress boundAddress = InetAddressCodec.readValue(stream);
        // Masking with 0xffff keeps ports above 32767 positive: a short of -1 becomes 65535.
        int boundPort = ShortCodec.read(stream) & 0xffff;
        return new CommandResponse(status, boundAddress, boundPort);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        CommandResponse response = (CommandResponse) message;
        ByteCodec.write((byte) VERSION, stream);
        ByteCodec.write((byte) response.status, stream);
        // The reserved byte is written as zero and discarded on read, so it never reaches
        // CommandResponse.
        ByteCodec.write((byte) RESERVED_ZERO, stream);
        InetAddressCodec.writeValue(response.boundAddress, stream);
        ShortCodec.write((short) response.boundPort, stream);
    }

}
