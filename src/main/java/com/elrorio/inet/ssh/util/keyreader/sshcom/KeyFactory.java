/*
 * Derives symmetric cipher keys from a passphrase by chaining digests, and supplies all-zero IVs,
 * for use through IKeyFactory. The passphrase is kept as bytes in a fixed charset from
 * construction, and getPassphrase turns them back into a String. An unsupported charset or digest,
 * or any failure while building the key, is rethrown as a RuntimeException that carries only the
 * message.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

	private static final String errorMessage = decode("");
	private static final String charset = decode("");
	private static final String digestAlgorithm = decode("");
	/**
	 * Bytes copied from each digest round; the key buffer is always a multiple of this size.
	 */
	private static final int blockSize = 16;

	private final byte[] passphraseBytes;

	public KeyFactory(String passphrase) {
		Preconditions.checkNotNull(passphrase);
		try {
			this.passphraseBytes = passphrase.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public String getPassphrase() {
		try {
			return new String(passphraseBytes, charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public Key createKey(String algorithm, int keyLength) {
		try {
			MessageDigest md5 = MessageDigest.getInstance(digestAlgorithm);
			byte[] keyBytes = new byte[roundKeyLength(keyLength)];
			// Each round hashes the passphrase and then every key byte made so far, and fills the
			// next 16 bytes; digest() resets the instance between rounds. For keyLength 24 the
			// buffer is 32: round one hashes only the passphrase, and round two adds the first 16
			// bytes.
			for (int i = 0; i <= keyBytes.length - blockSize; i += blockSize) {
				md5.update(passphraseBytes);
				md5.update(keyBytes, 0, i);
				byte[] block = md5.digest();
				System.arraycopy(block, 0, keyBytes, i, blockSize);
			}
			// Only the first keyLength bytes form the key, so the rounding tail is dropped.
			return new SecretKeySpec(keyBytes, 0, keyLength, algorithm);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public byte[] createIv(int blockSize) {
		// A negative size is rejected here by the precondition instead of reaching the array
		// allocation.
		Preconditions.checkAtLeast(blockSize, 0L, errorMessage);
		return new byte[blockSize];
	}

	/**
	 * Raises the length to at least one block, then up to the next multiple of 16: 5 becomes 16,
	 * 24 becomes 32, and 32 stays 32.
	 */
	private int roundKeyLength(int keyLength) {
		int result = (keyLength > blockSize) ? keyLength : blockSize;
		if (result % blockSize != 0) {
			result += blockSize - result % blockSize;
		}
		return result;
	}

	// Strings are stored XOR-masked with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 20;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 38;
					break;
				default:
					key = 45;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
