/*
 * Turns messages into RFC 4253 packets and back, with one lock per direction so a reader and a
 * writer can work at the same time. write serializes the message, then under the write lock
 * compresses, pads to the block size, computes the MAC over the sequence number and plaintext
 * packet, and encrypts in place. read decrypts one block to learn the length, reads and decrypts
 * the rest, and checks MAC and padding. It then decodes the payload outside the lock. The set
 * methods swap a direction's algorithms between packets, and sequence numbers keep counting across
 * such swaps.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compression;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Encryption;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.stream.Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;

/**
 * The binary packet protocol of RFC 4253 section 6: uint32 packet_length, byte padding_length,
 * payload, random padding, MAC. Each direction has its own cipher, MAC, compression and sequence
 * number; until NEWKEYS installs them a direction has none. The payload is a message of the
 * {@link MessageCodec}.
 */
public class BinaryPacketCodec implements Codec<Message> {

    /** Upper bound of packet_length that is accepted; RFC 4253 asks for at least 35000. */
    public static final int MAX_PACKET_LENGTH = 256 * 1024;

    /**
     * Blocks are at least 8 bytes even without a cipher, as RFC 4253 requires; max() keeps a
     * cipher's larger block.
     */
    private static final int MIN_BLOCK_LENGTH = 8;
    private static final int MIN_PADDING_LENGTH = 4;

    private final MessageCodec messageCodec;
    private final SecureRandom random = new SecureRandom();
    private final Object writeLock = new Object();
    private final Object readLock = new Object();

    private Encryption writeEncryption;
    private Mac writeMac;
    private Compression writeCompression;
    /**
     * Counts packets written. When the int overflows it keeps the same 32 bits as the unsigned
     * wrap that RFC 4253 requires.
     */
    private int writeSequence;

    private Encryption readEncryption;
    private Mac readMac;
    private Compression readCompression;
    private int readSequence;

    public BinaryPacketCodec(MessageCodec messageCodec) {
        this.messageCodec = messageCodec;
    }

    /** Installs the algorithms of the outgoing direction; later packets are written with them. */
    public void setWriteAlgorithms(Encryption encryption, Mac mac, Compression compression) {
        synchronized (writeLock) {
            writeEncryption = encryption;
            writeMac = mac;
            writeCompression = compression;
        }
    }

    /** Installs the algorithms of the incoming direction; later packets are read with them. */
    public void setReadAlgorithms(Encryption encryption, Mac mac, Compression compression) {
        synchronized (readLock) {
            readEncryption = encryption;
            readMac = mac;
            readCompression = compression;
        }
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();
        messageCodec.write(message, payloadStream);
        byte[] payload = payloadStream.toByteArray();
        if (message instanceof SshMsgKexInit)
            ((SshMsgKexInit) message).rawData = payload;
        synchronized (writeLock) {
            if (writeCompression != null)
                payload = writeCompression.compress(payload, 0, payload.length);
            int blockLength = blockLength(writeEncryption);
            // Example with 8-byte blocks: an 8-byte payload gives (5+8)%8 = 5, so padding 3. That
            // is below 4 and grows to 11. packet_length is then 1+8+11 = 20, and the 24 bytes with
            // the length field fill three blocks.
            int paddingLength = blockLength - (5 + payload.length) % blockLength;
            if (paddingLength < MIN_PADDING_LENGTH)
                paddingLength += blockLength;
            int packetLength = 1 + payload.length + paddingLength;
            int macLength = writeMac == null ? 0 : writeMac.getMacLength();
            byte[] packet = new byte[4 + packetLength + macLength];
            putInt(packetLength, packet, 0);
            packet[4] = (byte) paddingLength;
            System.arraycopy(payload, 0, packet, 5, payload.length);
            byte[] padding = new byte[paddingLength];
            random.nextBytes(padding);
            System.arraycopy(padding, 0, packet, 5 + payload.length, paddingLength);
            try {
                if (writeMac != null) {
                    // The MAC covers the sequence number and the unencrypted packet, length field
                    // included. It is written after the packet, and encryption follows over the
                    // packet only, so the MAC bytes stay outside the ciphertext.
                    writeMac.update(sequenceBytes(writeSequence));
                    writeMac.update(packet, 0, 4 + packetLength);
                    writeMac.doFinal(packet, 4 + packetLength);
                }
                if (writeEncryption != null)
                    writeEncryption.apply(packet, 0, 4 + packetLength, packet, 0);
            } catch (Exception e) {
                throw new IOException(e);
            }
            // The sequence number advances for every packet written, whether or not a MAC is
            // active.
            writeSequence++;
            stream.write(packet);
        }
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        byte[] payload;
        synchronized (readLock) {
            DataInputStream input = new DataInputStream(stream);
            int blockLength = blockLength(readEncryption);
            // Only the first block is read at first, because with a cipher on packet_length is
            // unknown until that block is decrypted.
            byte[] first = new byte[blockLength];
            input.readFully(first);
            decrypt(first, 0, blockLength);
            int packetLength = getInt(first, 0);
            // Rejects lengths that are too short for the padding byte plus minimum padding, above
            // MAX_PACKET_LENGTH, or not filling whole blocks. This bounds the array allocated
            // next.
            if (packetLength < 1 + MIN_PADDING_LENGTH || packetLength > MAX_PACKET_LENGTH || (4 + packetLength) % blockLength != 0)
                throw new IOException("invalid packet length: " + packetLength);
            int macLength = readMac == null ? 0 : readMac.getMacLength();
            byte[] packet = new byte[4 + packetLength + macLength];
            System.arraycopy(first, 0, packet, 0, blockLength);
            input.readFully(packet, blockLength, packet.length - blockLength);
            // The first block is already decrypted, so only the bytes after it are decrypted here;
            // the MAC bytes at the end are left as received.
            decrypt(packet, blockLength, 4 + packetLength - blockLength);
            if (readMac != null) {
                readMac.update(sequenceBytes(readSequence));
                readMac.update(packet, 0, 4 + packetLength);
                byte[] expected = readMac.doFinal();
                byte[] received = new byte[macLength];
                System.arraycopy(packet, 4 + packetLength, received, 0, macLength);
                // MessageDigest.isEqual compares in time independent of where the bytes differ.
                if (!MessageDigest.isEqual(expected, received))
                    throw new IOException("MAC mismatch in packet " + (readSequence & 0xFFFFFFFFL));
            }
            int paddingLength = packet[4] & 0xFF;
            int payloadLength = packetLength - 1 - paddingLength;
            // Checked after the MAC, so the padding byte comes from an authenticated packet. A
            // padding longer than the packet gives a negative payload length and is rejected.
            if (paddingLength < MIN_PADDING_LENGTH || payloadLength < 0)
                throw new IOException("invalid padding length: " + paddingLength);
            // The sequence advances only once the packet has passed the MAC and padding checks.
            readSequence++;
            if (readCompression != null) {
                payload = readCompression.decompress(packet, 5, payloadLength);
            } else {
                payload = new byte[payloadLength];
                System.arraycopy(packet, 5, payload, 0, payloadLength);
            }
        }
        // Message decoding runs outside the read lock, on its own copy of the payload.
        Message message = messageCodec.read(new ByteArrayInputStream(payload));
        if (message instanceof SshMsgKexInit)
            ((SshMsgKexInit) message).rawData = payload;
        return message;
    }

    /** The sequence number of the packet read last. */
    public int lastReadSequence() {
        synchronized (readLock) {
            // Before any packet is read this gives -1. After wrapping it is the signed form of the
            // unsigned number.
            return readSequence - 1;
        }
    }

    @Override
    public String toString() {
        return "BinaryPacketCodec{" + messageCodec + '}';
    }

    private void decrypt(byte[] data, int offset, int length) throws IOException {
        // With no cipher, or nothing left after the first block, the bytes stay as they are.
        if (readEncryption == null || length == 0)
            return;
        try {
            readEncryption.apply(data, offset, length, data, offset);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static int blockLength(Encryption encryption) {
        return encryption == null ? MIN_BLOCK_LENGTH : Math.max(MIN_BLOCK_LENGTH, encryption.blockLength());
    }

    private static byte[] sequenceBytes(int sequence) {
        byte[] bytes = new byte[4];
        putInt(sequence, bytes, 0);
        return bytes;
    }

    private static void putInt(int value, byte[] bytes, int offset) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }

    private static int getInt(byte[] bytes, int offset) {
        // Big-endian decode; each & 0xFF stops sign extension of its byte.
        return (bytes[offset] & 0xFF) << 24 | (bytes[offset + 1] & 0xFF) << 16 | (bytes[offset + 2] & 0xFF) << 8 | bytes[offset + 3] & 0xFF;
    }
}
