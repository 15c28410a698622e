/*
 * Rebuilds an RSA key pair from a record's key-pair bytes by opening one length-prefixed block and
 * reading its integers, filling in the algorithm name and restore step for SSHComFormat.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {

	private static final String algorithm = decode("");

	@Override
	protected String getAlgorithm() {
		return algorithm;
	}

	@Override
	protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
		DataReader keyPairDataReader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
		// Only the first length-prefixed block of the record data is parsed, and anything after it
		// is ignored.
		DataReader dataReader = new DataReader(new ByteArrayInputStream(keyPairDataReader.readStringAsByteArray()));
		// The stored order is e, d, n. Only these three are read, so any later fields in the block
		// are skipped, and both specs share the modulus n.
		BigInteger e = dataReader.readMpint();
		BigInteger d = dataReader.readMpint();
		BigInteger n = dataReader.readMpint();
		return new KeyPairSpec(algorithm, new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
	}

	// Strings are stored XOR-masked with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 18;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 65;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
