/*
 * Rebuilds a DSA key pair from a parsed Record by reading its two binary blobs with DataReader.
 * restoreKeyPair parses the public blob first, because the private blob supplies only the secret
 * value x and takes p, q and g from the public spec. The name at the start of the public blob must
 * match sshAlgorithm, ignoring case. getSshAlgorithm hands the same name to PuttyFormat for its
 * text header check.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends PuttyFormat {
    private static final String algorithm ;
    private static final String sshAlgorithm ;
    private static final String errorMessage ;

    static {
        errorMessage = decode("");
        algorithm = decode("");
        sshAlgorithm = decode("");
    }

    // Removes the XOR mask from a stored string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }


    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        // The public spec must come first, because restorePrivateKeySpec reads p, q and g from it
        // rather than from the private blob.
        DSAPublicKeySpec publicKeySpec = restorePublicKeySpec(record.getPublicKeyData());
        DSAPrivateKeySpec privateKeySpec = restorePrivateKeySpec(record.getPrivateKeyData(), publicKeySpec);
        return new KeyPairSpec(algorithm, publicKeySpec, privateKeySpec);
    }

    @Override
    protected String getSshAlgorithm() {
        return sshAlgorithm;
    }

    protected DSAPublicKeySpec restorePublicKeySpec(byte[] data) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(data));

        String header = reader.readString();
        // A blob whose leading name differs from sshAlgorithm, ignoring case, is rejected before
        // any mpint is read.
        Preconditions.checkArgument(sshAlgorithm.equalsIgnoreCase(header), errorMessage);

        // Fields are read in the blob's order p, q, g, y, and each readMpint consumes the next
        // length-prefixed field.
        BigInteger p = reader.readMpint();
        BigInteger q = reader.readMpint();
        BigInteger g = reader.readMpint();
        BigInteger y = reader.readMpint();

        // DSAPublicKeySpec takes the public value first, so the argument order is y, p, q, g
        // rather than the read order.
        return new DSAPublicKeySpec(y, p, q, g);
    }

    protected DSAPrivateKeySpec restorePrivateKeySpec(byte[] data, DSAPublicKeySpec publicKeySpec) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(data));

        // Only the first mpint, x, is read, and any bytes after it in the blob are ignored.
        BigInteger x = reader.readMpint();

        return new DSAPrivateKeySpec(x, publicKeySpec.getP(), publicKeySpec.getQ(), publicKeySpec.getG());
    }
}
