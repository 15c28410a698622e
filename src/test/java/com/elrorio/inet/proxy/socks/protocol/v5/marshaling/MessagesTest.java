/*
 * Checks the SOCKS5 codec that Messages.init sets up, for the IPv6 address type in both
 * directions. A ConnectRequest must be written as version 5, command 1, reserved 0, address type
 * 4, then the 16 address bytes and the two port bytes, high byte first. A 22-byte reply must be
 * read back into a CommandResponse with its status, address and port. The same reply with address
 * type 7 must make the read throw an IOException.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * RFC 1928 layouts of the IPv6 branch (the IPv4 one runs against dante in ProxySocketConnectorTest).
 */
public class MessagesTest {

    /**
     * A single codec is shared by all tests in the class, so a test must not change its entries.
     */
    private static final MessageCodec codec = Messages.init(new MessageCodec());
    /**
     * 16 bytes, the length InetAddress.getByAddress takes for an IPv6 address.
     */
    private static final byte[] V6 = {0x20, 0x01, 0x0d, (byte) 0xb8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};

    @Test
    public void ipv6ConnectRequest() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(new ConnectRequest(InetAddress.getByAddress(V6), 0x1F90), out);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[] {5, 1, 0, 4});
        expected.write(V6);
        // The port 0x1F90 (8080) is split into its high byte 0x1F, then its low byte 0x90.
        expected.write(new byte[] {0x1F, (byte) 0x90});
        assertArrayEquals(expected.toByteArray(), out.toByteArray());
    }

    @Test
    public void ipv6ReplyAndUnknownAddressType() throws IOException {
        // 4 header bytes, 16 address bytes and 2 port bytes make 22.
        byte[] reply = new byte[22];
        System.arraycopy(new byte[] {5, 5, 0, 4}, 0, reply, 0, 4);
        System.arraycopy(V6, 0, reply, 4, 16);
        reply[20] = (byte) 0xFF;
        reply[21] = (byte) 0xFE;
        CommandResponse r = (CommandResponse) codec.read(CommandResponse.class, new ByteArrayInputStream(reply));
        assertEquals(5, r.status);
        assertEquals(InetAddress.getByAddress(V6), r.boundAddress);
        // The port bytes 0xFF 0xFE must read as the unsigned 65534, not as a negative short.
        assertEquals(0xFFFE, r.boundPort);

        // Index 3 is the address type field. The rest of the reply stays valid, so only the
        // unknown type can cause the failure.
        reply[3] = 7;
        try {
            codec.read(CommandResponse.class, new ByteArrayInputStream(reply));
            fail("address type 7 read");
        } catch (IOException expected) {
        }
    }
}
