/*
 * Reads an ssh.com private key file into a key pair, leaving two things to subclasses: the text
 * the key type must contain, and the decoding of the key data. restoreKeyPair parses the text into
 * a Record holding the header values, key type, cipher name and key data. It replaces that record
 * with a decrypted one, using a key built from the passphrase, when the record reports it is
 * encrypted. It then hands the record to the subclass to build a KeyPairSpec. I/O and crypto
 * failures come out as FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Preconditions;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;

/**
 * The ssh.com private key file: the BEGIN line, header lines "Name: value" (a trailing backslash continues
 * the value on the next line), Base64 lines and the END line. The Base64 data holds uint32 magic,
 * uint32 total length, string key type, string cipher name and string key data (encrypted with the cipher).
 */
public abstract class SSHComFormat implements KeyPairFormat {

	/**
	 * The first uint32 of the decoded data must equal this value, or parsing stops.
	 */
	private static final int magic = 0x3f6ff9eb;
	private static final String beginLine = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";
	private static final String endLine = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";

	private final Base64 base64 = new Base64();
	/**
	 * Maps cipher names found in the file to JCE transformations and key lengths.
	 */
	private final CipherFactory cipherFactory = new CipherFactory();

	protected SSHComFormat() {
		// Registers 3des-cbc as DESede in CBC mode without padding, with a 24-byte key.
		cipherFactory.add("3des-cbc", "DESede/CBC/NoPadding", 24);
	}

	@Override
	public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
		// Both arguments are required even when the file turns out not to be encrypted.
		Preconditions.checkNotNull(data);
		Preconditions.checkNotNull(passphrase);
		try {
			Record record = parseRecord(data);
			if (record.isEncrypted()) {
				// The key comes from a KeyFactory built on the passphrase, and the cipher comes
				// from the record's cipher name.
				record = record.decrypt(cipherFactory, new KeyFactory(passphrase));
			}
			return restoreKeyPair(record).toKeyPair();
		} catch (IOException e) {
			// Only the message is carried into the FormatException; the cause is not attached.
			throw new FormatException(e.getMessage());
		} catch (GeneralSecurityException e) {
			throw new FormatException(e.getMessage());
		}
	}

	/**
	 * Text the file's key type must contain, compared without regard to case.
	 */
	protected abstract String getAlgorithm();

	/**
	 * Builds the key spec from the record, which is already decrypted when it was encrypted.
	 */
	protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

	private Record parseRecord(byte[] data) throws IOException {
		// Bytes are read as US-ASCII. The first line must be the BEGIN line, with surrounding
		// whitespace ignored.
		BufferedReader reader = new BufferedReader(new StringReader(new String(data, StandardCharsets.US_ASCII)));
		String line = reader.readLine();
		if (line == null || !line.trim().equals(beginLine)) {
			throw new FormatException(beginLine);
		}
		Map comments = new HashMap();
		StringBuilder body = new StringBuilder();
		// A line containing a colon is a header and any other line is Base64, so header and body
		// lines may appear in any order before the END line.
		while ((line = reader.readLine()) != null && !line.trim().equals(endLine)) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				body.append(line.trim());
				continue;
			}
			String name = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			// A value ending in a backslash loses that backslash and gains the next trimmed line;
			// for example, "ab\" followed by the line " cd" gives "abcd".
			while (value.endsWith("\\") && (line = reader.readLine()) != null) {
				value = value.substring(0, value.length() - 1) + line.trim();
			}
			// A repeated header name keeps its last value.
			comments.put(name, value);
		}
		// line is null here only when input ran out before the END line was seen.
		if (line == null) {
			throw new FormatException(endLine);
		}

		DataReader in = new DataReader(new ByteArrayInputStream(base64.decode(body.toString().toCharArray())));
		if (in.readInt() != magic) {
			// A wrong magic is reported with the BEGIN line as the message.
			throw new FormatException(beginLine);
		}
		// The total length is read and not checked.
		in.readInt();
		String keyType = in.readString();
		// This is a substring test, so a key type that names the algorithm anywhere in it is
		// accepted.
		if (keyType.toLowerCase().indexOf(getAlgorithm().toLowerCase()) < 0) {
			throw new FormatException(keyType);
		}
		String encryptionAlgorithm = in.readString();
		// The key data is kept as raw bytes because it may still be ciphertext.
		return new Record(keyType, encryptionAlgorithm, comments, in.readStringAsByteArray());
	}

	@Override
	public boolean equals(Object other) {
		// Instances of the same concrete class always compare equal, because equality depends only
		// on the class.
		return other != null && getClass().equals(other.getClass());
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
