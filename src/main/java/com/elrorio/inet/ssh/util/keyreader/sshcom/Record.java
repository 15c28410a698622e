/*
 * Holds one parsed key record: its key algorithm, cipher name, named comments and key-pair bytes,
 * either enciphered or plain. Construction copies the comment map and the byte array, and
 * getKeyPairData returns a copy, so later changes to the caller's map or array don't reach a
 * record. decrypt and encrypt build new records through the given CipherFactory and IKeyFactory,
 * and rethrow any cipher failure as a FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {

	/**
	 * Names the plain state: isEncrypted compares against it ignoring case, and decrypt sets it on
	 * its result.
	 */
	public static final String NO_ENCRYPTION = decode("");
	private static final String unencryptedLabel = decode("");
	private static final String encryptedLabel = decode("");
	private static final String separator = decode("");
	private final String algorithm;
	private final String encryptionAlgorithm;
	private final Map comments;
	private final byte[] keyPairData;

	public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
		Preconditions.checkNotNull(algorithm);
		Preconditions.checkNotNull(encryptionAlgorithm);
		Preconditions.checkNotNull(comments);
		Preconditions.checkNotNull(keyPairData);
		this.algorithm = algorithm;
		this.encryptionAlgorithm = encryptionAlgorithm;
		// The map is raw, and getComment casts each value to String, so values must be Strings.
		this.comments = new HashMap(comments);
		this.keyPairData = keyPairData.clone();
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public boolean isEncrypted() {
		return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public String getComment(String name) {
		return (String) comments.get(name);
	}

	/**
	 * Iterates comment names; pass each name to getComment to fetch its value.
	 */
	public Iterator comments() {
		return comments.keySet().iterator();
	}

	public byte[] getKeyPairData() {
		return keyPairData.clone();
	}

	public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
		Preconditions.checkNotNull(cipherFactory);
		Preconditions.checkNotNull(keyFactory);
		// A plain record is returned as is, so decrypt can be called on any record.
		if (!isEncrypted()) {
			return this;
		}

		try {
			// The whole buffer is deciphered in one doFinal call, and any exception from creating
			// or running the cipher becomes a FormatException that carries only its message.
			byte[] decrypted = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
			return new Record(algorithm, NO_ENCRYPTION, comments, decrypted);
		} catch (Exception e) {
			throw new FormatException(e.getMessage());
		}
	}

	public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory)
		throws FormatException {
		Preconditions.checkString(encryptionAlgorithm);
		Preconditions.checkNotNull(cipherFactory);
		Preconditions.checkNotNull(keyFactory);
		// Unlike decrypt, this doesn't check isEncrypted, so it enciphers whatever bytes the
		// record holds, even bytes that are already enciphered.
		try {
			byte[] encrypted = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
			return new Record(algorithm, encryptionAlgorithm, comments, encrypted);
		} catch (Exception e) {
			throw new FormatException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		// Joins the algorithm name with one of two labels, chosen by isEncrypted.
		return algorithm + separator + (isEncrypted() ? encryptedLabel : unencryptedLabel);
	}

	// Strings are stored XOR-masked with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 80;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 21;
					break;
				default:
					key = 30;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
