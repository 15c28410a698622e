/*
 * Checks the Diffie-Hellman key exchange code in three ways. The fixed groups have primes of their
 * stated sizes and generator 2. The client's shared secret matches one computed here independently
 * and encoded as an SSH mpint. The group-exchange client rejects a server group smaller than its
 * requested minimum. The last test stands in for the server with a dynamic proxy of MessageReader,
 * so no socket or real peer is involved.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.util.port.channel.MessageReader;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

import org.junit.Test;

public class DiffieHellmanClientKeyExchangeTest {

    @Test
    public void fixedGroupsArePrimeGroupsOfTheirSize() {
        // Paired with groups by index: sizes[i] is the bit length expected of groups[i].p.
        int[] sizes = {1024, 2048, 8192};
        DiffieHellmanGroup[] groups = {DiffieHellmanGroup.GROUP_1, DiffieHellmanGroup.GROUP_14, DiffieHellmanGroup.GROUP_18};
        for (int i = 0; i < groups.length; i++) {
            BigInteger p = groups[i].p;
            assertEquals(sizes[i], p.bitLength());
            assertEquals(BigInteger.TWO, groups[i].g);
            // p is a safe prime with 2 a quadratic residue, so 2 has order q = (p - 1) / 2; a wrong digit breaks this
            assertEquals(BigInteger.ONE, BigInteger.TWO.modPow(p.shiftRight(1), p));
        }
    }

    @Test
    public void bothSidesComputeTheSameMpintSharedSecret() throws Exception {
        SecureRandom random = new SecureRandom();
        for (DiffieHellmanGroup group : new DiffieHellmanGroup[]{DiffieHellmanGroup.GROUP_1, DiffieHellmanGroup.GROUP_14}) {
            DiffieHellmanClientKeyExchange exchange = new DiffieHellmanClientKeyExchange(DiffieHellmanKeyExchangeMessages.defaultMessages(), group.p, group.g, null);
            // x plays the client's private exponent and y the server's, so f = g^y mod p is the
            // public value a server would send.
            BigInteger x = new BigInteger(256, random);
            BigInteger y = new BigInteger(256, random);
            BigInteger f = group.g.modPow(y, group.p);
            // K = (g^x)^y mod p, the same value the client gets as f^x mod p; toByteArray gives
            // big-endian two's complement, adding a 0x00 sign byte when the top bit is set, which
            // is the mpint body form.
            byte[] k = group.g.modPow(x, group.p).modPow(y, group.p).toByteArray();
            // The mpint is a 4-byte big-endian length and then the bytes; a 128-byte K with its
            // high bit set becomes 129 bytes, prefix 0x00000081, 133 bytes in all.
            byte[] mpint = ByteBuffer.allocate(4 + k.length).putInt(k.length).put(k).array();
            // computeSharedSecret must return this encoded form, not the bare number.
            assertArrayEquals(mpint, exchange.computeSharedSecret(x, f));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void groupExchangeRefusesAPrimeBelowTheRequestedMinimum() throws Exception {
        DiffieHellmanGroupClientKeyExchange exchange = new DiffieHellmanGroupClientKeyExchange(DiffieHellmanKeyGroupExchangeMessages.defaultMessages(), "SHA-1", null, 2048, 2048, 8192);
        // the server answers the request for 2048 to 8192 bits with the 1024-bit group
        @SuppressWarnings("unchecked")
        MessageReader<Message> server = (MessageReader<Message>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{MessageReader.class},
                (proxy, method, args) -> method.getName().equals("read") ? new SshMsgKexDhGexGroup(DiffieHellmanGroup.GROUP_1.p, DiffieHellmanGroup.GROUP_1.g) : null);
        // The proxy answers every read with the 1024-bit group message and every other call with
        // null, so the expected IllegalArgumentException has to come from checking that group's
        // size.
        exchange.exchangeKeys(server, new ClientSession(new MessageCodec(), null, null), HostKeyVerificationService.NULL);
    }
}
