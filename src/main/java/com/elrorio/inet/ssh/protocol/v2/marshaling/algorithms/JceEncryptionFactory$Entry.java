/*
 * Describes one named cipher: its JCE transformation, optional provider, IV length and key length.
 * clientToServer and serverToClient take the IV and key for their direction from a KeyFactory at
 * those lengths, build a JceEncryption in encrypt or decrypt mode, and for the two names held in
 * MESSAGES first run a block of throwaway bytes through it. Any failure is rethrown as
 * EncryptionFactory$OperationException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Checks;

import javax.crypto.Cipher;

public class JceEncryptionFactory$Entry {

	public final String name;
	public final String algorithm;
	public final String provider;
	/**
	 * Also the IV length asked of the key factory; 0 is accepted, and an empty IV makes the cipher
	 * start without one.
	 */
	public final int blockLength;
	/**
	 * Must be greater than 0, checked in the constructor.
	 */
	public final int keyLength;
	private static final String[] MESSAGES;

	// Decodes the string constants.
	static {
		String[] encoded = {"", "", "", "", "", "", "", "", ""};
		MESSAGES = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 5) {
					case 0:
						mask = 35;
						break;
					case 1:
						mask = 101;
						break;
					case 2:
						mask = 54;
						break;
					case 3:
						mask = 16;
						break;
					default:
						mask = 125;
						break;
				}
				chars[i] = (char) (chars[i] ^ mask);
			}
			MESSAGES[n] = new String(chars).intern();
		}
	}

	public JceEncryptionFactory$Entry(String name, String algorithm, String provider, int blockLength, int keyLength) {
		Checks.notNull(name);
		this.name = name;
		Checks.notNull(algorithm);
		this.algorithm = algorithm;
		// May be null, which selects the default provider lookup in JceEncryption.
		this.provider = provider;
		Checks.notLessThan(blockLength, 0L, MESSAGES[2]);
		this.blockLength = blockLength;
		Checks.greaterThan(keyLength, 0L, MESSAGES[3]);
		this.keyLength = keyLength;
	}

	public Encryption clientToServer(KeyFactory keyFactory, EncryptionFactory$Mode mode)
	throws EncryptionFactory$OperationException {
		try {
			byte[] iv = keyFactory.ivClientToServer(blockLength);
			byte[] key = keyFactory.encryptionKeyClientToServer(keyLength);
			Encryption encryption = JceEncryption.encryptionFor(algorithm, provider, key, iv,
																mode == EncryptionFactory$Mode.ENCRYPTION ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
			// Done before returning, so the caller's first apply starts after the discarded bytes,
			// in either mode.
			maybeDiscardInitialBytes(encryption);
			return encryption;
		} catch (Exception e) {
			throw new EncryptionFactory$OperationException(e);
		}
	}

	public Encryption serverToClient(KeyFactory keyFactory, EncryptionFactory$Mode mode)
	throws EncryptionFactory$OperationException {
		try {
			byte[] iv = keyFactory.ivServerToClient(blockLength);
			byte[] key = keyFactory.encryptionKeyServerToClient(keyLength);
			Encryption encryption = JceEncryption.encryptionFor(algorithm, provider, key, iv,
																mode == EncryptionFactory$Mode.ENCRYPTION ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
			maybeDiscardInitialBytes(encryption);
			return encryption;
		} catch (Exception e) {
			throw new EncryptionFactory$OperationException(e);
		}
	}

	@Override
	public String toString() {
		return MESSAGES[4] + name + '\'' + MESSAGES[7] + algorithm + '\'' + MESSAGES[6] + provider + '\'' + MESSAGES[8] + blockLength + MESSAGES[5]
				+ keyLength + '}';
	}

	private void maybeDiscardInitialBytes(Encryption encryption)
	throws Exception {
		// Matches on the entry's name, not its algorithm, so the same algorithm under another name
		// is not affected.
		if (MESSAGES[1].equals(name))
			discardInitialBytes(encryption);
		else if (MESSAGES[0].equals(name))
			discardInitialBytes(encryption);
	}

	// Runs the first 1536 bytes of the stream through the cipher and drops them.
	private void discardInitialBytes(Encryption encryption)
	throws Exception {
		// The zeroed buffer is encrypted in place and dropped, which only advances the cipher's
		// position by 1536 bytes.
		byte[] throwAway = new byte[1536];
		encryption.apply(throwAway, 0, throwAway.length, throwAway, 0);
	}

}
