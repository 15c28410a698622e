/*
 * Rebuilds an RSA key pair from a parsed Record by reading its binary blobs with DataReader. The
 * public blob starts with a name that must match sshAlgorithm, ignoring case, followed by the
 * public exponent and then the modulus. The private blob starts with the private exponent. The
 * private spec pairs that exponent with the modulus from the public spec, so the public blob must
 * be parsed first.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends PuttyFormat {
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
                    key = 95;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }


    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        // Parsed first because restorePrivateKeySpec takes the modulus from this spec.
        RSAPublicKeySpec publicKeySpec = restorePublicKeySpec(record.getPublicKeyData());
        RSAPrivateKeySpec privateKeySpec = restorePrivateKeySpec(record.getPrivateKeyData(), publicKeySpec);
        return new KeyPairSpec(algorithm, publicKeySpec, privateKeySpec);
    }

    @Override
    protected String getSshAlgorithm() {
        return sshAlgorithm;
    }

    private RSAPublicKeySpec restorePublicKeySpec(byte[] data) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(data));
        String header = reader.readString();
        Preconditions.checkArgument(sshAlgorithm.equalsIgnoreCase(header), errorMessage);

        // The blob stores the exponent before the modulus, while RSAPublicKeySpec takes the
        // modulus first.
        BigInteger exponent = reader.readMpint();
        BigInteger modulus = reader.readMpint();
        return new RSAPublicKeySpec(modulus, exponent);
    }

    private RSAPrivateKeySpec restorePrivateKeySpec(byte[] data, RSAPublicKeySpec publicKeySpec) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(data));

        BigInteger privateExponent = reader.readMpint();
        // the remaining values are read but not used
        reader.readMpint();
        reader.readMpint();
        reader.readMpint();

        // The modulus comes from the public spec, since the only value taken from the private blob
        // is the exponent.
        return new RSAPrivateKeySpec(publicKeySpec.getModulus(), privateExponent);
    }
}
