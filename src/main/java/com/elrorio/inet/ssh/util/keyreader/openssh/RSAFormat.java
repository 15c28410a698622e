/*
 * Supplies the RSA case of the base reader: restoreKeyPair reads the decrypted body as a sequence
 * of fields and keeps the modulus, public exponent and private exponent. It builds public and
 * private key specs from them under the algorithm name set by the static block.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends OpenSSHFormat {

    /**
     * Used both as the label in the begin and end lines and as the algorithm name of the
     * KeyPairSpec.
     */
    private static final String algorithmName;

    @Override
    protected String getAlgorithm() {
        return algorithmName;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        // getKeyPairData returns a copy, so reading here leaves the record unchanged.
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()) );

        // A single byte is discarded before each value. The leading length and the first integer
        // are read only to move past them, and nothing after the private exponent is read.
        reader.readByte();
        reader.readLength();
        reader.readByte();
        reader.readBigInteger();
        reader.readByte();
        BigInteger modulus = reader.readBigInteger();
        reader.readByte();
        BigInteger publicExponent = reader.readBigInteger();
        reader.readByte();
        BigInteger privateExponent = reader.readBigInteger();

        // Both specs share the same modulus.
        RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        RSAPrivateKeySpec privKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);

        return new KeyPairSpec(algorithmName, pubKeySpec, privKeySpec);
    }
    static {
        // XORs each character with a five-value repeating key and interns the result.
        char c[] = "".toCharArray();
        for(int i = 0; c.length > i; i++)
        {
            char c1;
            switch(i % 5)
            {
            case 0:
                c1 = 'g';
                break;

            case 1:
                c1 = 'E';
                break;

            case 2:
                c1 = 'j';
                break;

            case 3:
                c1 = '5';
                break;

            default:
                c1 = '|';
                break;
            }
            c[i] = (char)(c[i] ^ c1);
        }

        algorithmName = (new String(c)).intern();
    }
}
