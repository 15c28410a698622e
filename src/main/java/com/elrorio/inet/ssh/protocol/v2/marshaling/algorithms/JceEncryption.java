/*
 * Wraps a JCE Cipher as an Encryption. encryptionFor looks up the cipher by transformation and
 * optional provider, builds a key from raw bytes, initialises it with or without an IV and wraps
 * it; any failure there or in apply is rethrown as Encryption$OperationException. The cipher keeps
 * its state between apply calls, so each call carries on from where the last one stopped.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Checks;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JceEncryption implements Encryption {

	private final Cipher cipher;
	private static final String TO_STRING_PREFIX;

	// Decodes the string constant.
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 59;
					break;
				case 3:
					mask = 25;
					break;
				default:
					mask = 23;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		TO_STRING_PREFIX = new String(chars).intern();
	}

	public static Encryption encryptionFor(String algorithm, String provider, byte[] key, byte[] iv, int mode)
	throws Encryption$OperationException {
		try {
			// A null provider uses the default provider lookup; a named provider that is not
			// installed fails and is wrapped below.
			Cipher cipher = provider != null ?
							Cipher.getInstance(algorithm, provider) :
							Cipher.getInstance(algorithm);
			// getAlgorithm returns the transformation string as passed, such as a name with mode
			// and padding, so secretKeyFor trims it to the bare key algorithm.
			Key secretKey = secretKeyFor(cipher.getAlgorithm(), key);
			// An empty IV initialises the cipher without parameters; a null IV throws here and is
			// wrapped like any other failure.
			if (iv.length > 0)
				cipher.init(mode, secretKey, new IvParameterSpec(iv));
			else
				cipher.init(mode, secretKey);
			return new JceEncryption(cipher);
		} catch (Exception e) {
			throw new Encryption$OperationException(e);
		}
	}

	private static Key secretKeyFor(String algorithm, byte[] key) {
		// For "AES/CTR/NoPadding" the slash is at 3, giving "AES"; with no slash, or a slash at 0,
		// the name is kept whole.
		int slash = algorithm.indexOf('/');
		if (slash > 0)
			algorithm = algorithm.substring(0, slash);
		return new SecretKeySpec(key, algorithm);
	}

	public JceEncryption(Cipher cipher) {
		Checks.notNull(cipher);
		this.cipher = cipher;
	}

	@Override
	public int blockLength() {
		// The JCE reports 0 here for ciphers that are not block ciphers.
		return cipher.getBlockSize();
	}

	@Override
	public void apply(byte[] input, int offset, int length, byte[] output, int outputOffset)
	throws Encryption$OperationException {
		try {
			// update rather than doFinal, so no padding is added and the stream continues across
			// calls; input and output may be the same array, and the byte count returned is
			// ignored.
			cipher.update(input, offset, length, output, outputOffset);
		} catch (Exception e) {
			throw new Encryption$OperationException(e);
		}
	}

	@Override
	public String toString() {
		return TO_STRING_PREFIX + cipher.getAlgorithm() + '}';
	}

}
