/*
 * Derives each session key by hashing the shared secret and exchange hash with a letter and the
 * session id, then keeps appending hashes of everything produced so far until enough bytes exist.
 * The six public methods differ only in the letter, 'A' to 'F', so each direction and purpose gets
 * separate bytes from the same inputs.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.crypto.Digest;
import com.elrorio.crypto.Hash;
import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;

/**
 * Derives the keys of a session from the key exchange (RFC 4253 section 7.2):
 * HASH(K || H || X || session_id), extended by HASH(K || H || K1 || ...) while more bytes are needed.
 */
public class KeyFactory {

	private final Hash hash;
	private final byte[] sharedSecret;
	private final byte[] exchangeHash;
	private final byte[] sessionId;

	/**
	 * @param sharedSecret K, already encoded as mpint
	 */
	public KeyFactory(Hash hash, byte[] sharedSecret, byte[] exchangeHash, byte[] sessionId) {
		Checks.notNull(hash);
		this.hash = hash;
		Checks.notNull(sharedSecret);
		this.sharedSecret = sharedSecret;
		Checks.notNull(exchangeHash);
		this.exchangeHash = exchangeHash;
		Checks.notNull(sessionId);
		this.sessionId = sessionId;
	}

	public byte[] ivClientToServer(int length) {
		return keyFor('A', length);
	}

	public byte[] ivServerToClient(int length) {
		return keyFor('B', length);
	}

	public byte[] encryptionKeyClientToServer(int length) {
		return keyFor('C', length);
	}

	public byte[] encryptionKeyServerToClient(int length) {
		return keyFor('D', length);
	}

	public byte[] integrityKeyClientToServer(int length) {
		return keyFor('E', length);
	}

	public byte[] integrityKeyServerToClient(int length) {
		return keyFor('F', length);
	}

	private byte[] keyFor(char letter, int length) {
		ByteArrayOutputStream key = new ByteArrayOutputStream();
		// The first block is HASH(K || H || letter || session_id); with a 20-byte hash and length
		// 32 this gives 20 bytes, the loop adds one more block for 40, and the first 32 are
		// returned.
		key.writeBytes(start().update(new byte[]{(byte) letter}).update(sessionId).digest());
		while (key.size() < length)
			key.writeBytes(start().update(key.toByteArray()).digest());
		// A length of 0 returns an empty array; a negative length throws
		// NegativeArraySizeException here.
		byte[] result = new byte[length];
		System.arraycopy(key.toByteArray(), 0, result, 0, length);
		return result;
	}

	private Digest start() {
		return hash.create().update(sharedSecret).update(exchangeHash);
	}

}
