/*
 * Writes SSH_MSG_IGNORE packets through one BinaryPacketCodec and reads them back through a second
 * one set up for the same direction, so both the encode and decode paths of the binary packet
 * layer are checked. Each side builds its algorithms from its own KeyFactory, made from identical
 * inputs, so the writer and reader derive the same keys. Three cipher and MAC pairs are tried,
 * each with zlib. A flipped MAC byte must make read fail. With no cipher, the written bytes and
 * their MAC are compared against a layout and an HMAC computed by hand.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elrorio.crypto.ProviderHashFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory$Mode;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.KeyFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ZlibCompression;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class BinaryPacketCodecTest {

    /**
     * Factories with every JCE cipher and MAC registered; the write helper and the reader helper
     * both look algorithms up here by SSH name.
     */
    private final EncryptionFactory ciphers = JceEncryptions.initAll(new JceEncryptionFactory());
    private final MacFactory macs = JceMacs.initAll(new JceMacFactory());

    /**
     * Only message number 2 is known, so these tests can only carry SSH_MSG_IGNORE payloads.
     */
    private static MessageCodec messages() {
        return new MessageCodec(new MessageCodec$Entry(2, new SshMsgIgnoreCodec(), SshMsgIgnore.class));
    }

    /**
     * A new factory is built on each call, but always from the same K, H and session id, so the
     * writer's keys equal the reader's keys.
     */
    private static KeyFactory keys() throws Exception {
        return new KeyFactory(ProviderHashFactory.forAlgorithm("SHA-1", null), new byte[]{0, 0, 0, 1, 42}, new byte[20], new byte[20]);
    }

    // Two packets from a writer with the client-to-server algorithms on, as the server would see them.
    private byte[] write(String cipher, String mac, byte[]... data) throws Exception {
        BinaryPacketCodec writer = new BinaryPacketCodec(messages());
        // The writer uses the client-to-server keys in ENCRYPTION mode; the reader below asks for
        // the same direction in DECRYPTION mode, so the two match.
        writer.setWriteAlgorithms(ciphers.clientToServerEncryptionFor(cipher, keys(), EncryptionFactory$Mode.ENCRYPTION),
                macs.clientToServerMacFor(mac, keys()), new ZlibCompression());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte[] d : data)
            writer.write(new SshMsgIgnore(d), stream);
        return stream.toByteArray();
    }

    private BinaryPacketCodec reader(String cipher, String mac) throws Exception {
        BinaryPacketCodec reader = new BinaryPacketCodec(messages());
        // Must use the same direction as the writer; if it used server-to-client keys, it would
        // derive different keys and the MAC check would fail.
        reader.setReadAlgorithms(ciphers.clientToServerEncryptionFor(cipher, keys(), EncryptionFactory$Mode.DECRYPTION),
                macs.clientToServerMacFor(mac, keys()), new ZlibCompression());
        return reader;
    }

    @Test
    public void roundTripsPacketsWithCipherMacAndZlib() throws Exception {
        byte[] first = "first payload".getBytes("US-ASCII");
        // 3000 zero bytes give a payload much longer than one cipher block, which exercises zlib
        // and multi-block encryption.
        byte[] second = new byte[3000];
        // Pairs a counter-mode cipher with CBC ciphers of 16-byte and 8-byte blocks, and 20-byte
        // and 32-byte MACs, so padding and MAC trailer lengths differ from pair to pair.
        for (String[] algorithms : new String[][]{{"aes128-ctr", "hmac-sha1"}, {"aes256-cbc", "hmac-sha2-256"}, {"3des-cbc", "hmac-sha1"}}) {
            byte[] packets = write(algorithms[0], algorithms[1], first, second);
            BinaryPacketCodec reader = reader(algorithms[0], algorithms[1]);
            ByteArrayInputStream input = new ByteArrayInputStream(packets);
            assertArrayEquals(first, ((SshMsgIgnore) reader.read(input)).data);
            assertArrayEquals(second, ((SshMsgIgnore) reader.read(input)).data);
            // Nothing is left in the stream, so each read consumed exactly one whole packet, MAC
            // included.
            assertEquals(0, input.available());
            // Read sequence numbers start at 0, so the second packet read has number 1.
            assertEquals(1, reader.lastReadSequence());
        }
    }

    @Test(expected = IOException.class)
    public void rejectsTamperedMac() throws Exception {
        byte[] packets = write("aes128-ctr", "hmac-sha1", new byte[]{1, 2, 3});
        // The last byte belongs to the MAC trailer, so only the MAC changes while the ciphertext
        // stays intact.
        packets[packets.length - 1] ^= 1;
        reader("aes128-ctr", "hmac-sha1").read(new ByteArrayInputStream(packets));
    }

    @Test
    public void macCoversSequenceNumberAndCleartextPacket() throws Exception {
        BinaryPacketCodec writer = new BinaryPacketCodec(messages());
        // A null cipher and null compression leave the packet in clear, so the MAC can be
        // recomputed over the raw bytes.
        writer.setWriteAlgorithms(null, macs.clientToServerMacFor("hmac-sha1", keys()), null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writer.write(new SshMsgIgnore(new byte[]{9}), stream);
        writer.write(new SshMsgIgnore(new byte[]{9}), stream);
        byte[] packets = stream.toByteArray();
        // packet_length 12 = padding_length byte + payload (code 2, string {9}) + 5 bytes padding; 16 bytes, then 20 of MAC
        assertEquals(72, packets.length);
        // Bytes: packet_length 12, padding_length 5, message code 2, string length 1, data 9.
        assertArrayEquals(new byte[]{0, 0, 0, 12, 5, 2, 0, 0, 0, 1, 9}, Arrays.copyOf(packets, 11));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(keys().integrityKeyClientToServer(20), "HmacSHA1"));
        // The MAC input starts with the sequence number as a uint32; the second packet written is
        // number 1.
        mac.update(new byte[]{0, 0, 0, 1});
        // The second packet starts at offset 36; its 16 bytes are the length field plus the
        // 12-byte packet, with the MAC excluded.
        mac.update(packets, 36, 16);
        // The MAC follows at offsets 52 to 71.
        assertArrayEquals(mac.doFinal(), Arrays.copyOfRange(packets, 52, 72));
    }
}
