/*
 * Rebuilds a DSA key pair from a record's key-pair bytes, filling in the algorithm name and
 * restore step that SSHComFormat asks of each subclass. The payload is one length-prefixed block
 * holding a fixed sequence of multiple-precision integers.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {

	private static final String algorithm = decode("");

	@Override
	protected String getAlgorithm() {
		return algorithm;
	}

	@Override
	protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
		// The data is wrapped twice: the outer reader takes one length-prefixed block, and the
		// inner reader walks the integers inside it, so any bytes after that block are ignored.
		DataReader keyPairDataReader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
		DataReader dataReader = new DataReader(new ByteArrayInputStream(keyPairDataReader.readStringAsByteArray()));
		// The leading value is not used
		dataReader.readMpint();
		// The stored order is p, g, q, y, x, while the spec constructors take p, q, g, so these
		// reads must keep this sequence.
		BigInteger p = dataReader.readMpint();
		BigInteger g = dataReader.readMpint();
		BigInteger q = dataReader.readMpint();
		BigInteger y = dataReader.readMpint();
		BigInteger x = dataReader.readMpint();
		return new KeyPairSpec(algorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
	}

	// Strings are stored XOR-masked with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 90;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 102;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
