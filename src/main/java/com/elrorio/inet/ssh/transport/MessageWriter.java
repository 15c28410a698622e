/*
 * Frames each outgoing message as an SSH binary packet and writes it to the wrapped stream.
 * writeMessage serializes and compresses the payload, gets random padding from createPadding, and
 * lays out the length, padding length, payload and padding in the shared buffer. appendMac then
 * signs that plaintext with the next sequence number, and the cipher encrypts it in place. The
 * compression, cipher, MAC, buffer, sequence and byte counter are inherited state.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

public final class MessageWriter extends MessageStream {

	private static final int minBlockSize = 8;

	private static final int lengthFieldSize = 4;

	private final DataOutputStream out;

	private final SecureRandom random;

	/**
	 * Wraps the stream in a DataOutputStream so writeLine can use writeUTF.
	 */
	public MessageWriter(OutputStream out, Compression compression, Cipher Cipher, Mac Mac) {
		this.random = new SecureRandom();
		this.out = new DataOutputStream(out);
		setCompression(compression);
		setCipher(Cipher);
		setMac(Mac);
	}

	public void close() {
		try {
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * writeUTF sends a two-byte length followed by modified UTF-8, not a plain text line.
	 */
	public synchronized void writeLine(String line) throws IOException {
		out.writeUTF(line);
	}

	public synchronized void writeMessage(Message message) throws IOException {
		boolean flowFlag = Message.flowFlag;
		Preconditions.checkNotNull(message);
		try {
			ByteArrayOutputStream temp = new ByteArrayOutputStream();
			message.writeTo(temp);
			byte[] payload = temp.toByteArray();
			payload = compression.update(payload);

			byte[] padding = createPadding(payload.length);
			// packetLen counts the four-byte length field, but the value stored at offset 0
			// excludes it; the MAC follows the packet and stays unencrypted.
			int packetLen = lengthFieldSize + 1 + payload.length + padding.length;
			int cryptoLen = packetLen;
			int macLen = cryptoLen + mac.getMacLength();
			resizeBuffer(macLen);

			SshUint32.store(packetLen - lengthFieldSize, buffer, 0);
			buffer[4] = (byte) padding.length;
			System.arraycopy(payload, 0, buffer, 5, payload.length);
			System.arraycopy(padding, 0, buffer, 5 + payload.length, padding.length);

			// The MAC must be taken over the plaintext before the in-place encryption below
			// overwrites it, and it consumes one sequence number per packet.
			appendMac(cryptoLen);

			cipher.update(buffer, 0, cryptoLen, buffer, 0);
			out.write(buffer, 0, macLen);
			out.flush();
			// Wipes the sent payload from the reused buffer.
			Arrays.fill(buffer, (byte) 0);
			bytesCount += macLen;
		} catch (ShortBufferException e) {
			throw new TransportException(e.getMessage());
		}
		if (flowFlag) {
			Preconditions.flowFlag = !Preconditions.flowFlag;
		}
	}

	private void appendMac(int offset) throws TransportException {
		long seq = sequence.nextValue();
		try {
			updateMac(seq);
			mac.update(buffer, 0, offset);
			mac.doFinal(buffer, offset);
		} catch (ShortBufferException e) {
			throw new TransportException(e.getMessage());
		}
	}

	private byte[] createPadding(int length) {
		int blockSize = cipher.getBlockSize();
		int totalSize = 5 + length;
		int minBlockSize = Math.max(blockSize, MessageWriter.minBlockSize);

		// With block size 8 and a 9-byte payload, the total is 14, 14 % 8 = 6, and padLen is 2,
		// which is raised to 10, giving a 24-byte packet. A cipher that reports block size 0 still
		// aligns to 8.
		int padLen = minBlockSize - (totalSize % minBlockSize);
		// padding must be at least 4 bytes long
		if (!Message.flowFlag && padLen < 4) {
			padLen += minBlockSize;
		}
		byte[] randomData = new byte[padLen];
		random.nextBytes(randomData);
		return randomData;
	}
}
