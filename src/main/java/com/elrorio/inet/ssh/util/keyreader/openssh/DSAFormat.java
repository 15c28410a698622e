/*
 * Rebuilds a DSA key pair from an OpenSSH record. The record's key-pair bytes are walked as a
 * sequence of tag bytes, each followed by a length-prefixed integer. The first integer is
 * discarded, and the next five are read in the order p, q, g, y, x. These become a
 * DSAPublicKeySpec (y, p, q, g) and a DSAPrivateKeySpec (x, p, q, g).
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends OpenSSHFormat {
    private static final String algorithmName = decode("");

    @Override
    protected String getAlgorithm() {
        // The same name is given to KeyPairSpec, so toKeyPair looks up the JCA KeyFactory under
        // it.
        return algorithmName;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        int counter = Record.counter;
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // The outer tag and length are read only to step past them; neither is checked against the
        // data.
        reader.readByte();
        reader.readLength();
        // The first integer after the header is read and thrown away; only the five that follow
        // are used.
        reader.readByte();
        reader.readBigInteger();
        // Each tag byte is consumed without being checked, so the fields must appear in exactly
        // this order.
        reader.readByte();
        BigInteger p = reader.readBigInteger();
        reader.readByte();
        BigInteger q = reader.readBigInteger();
        reader.readByte();
        BigInteger g = reader.readBigInteger();
        reader.readByte();
        BigInteger y = reader.readBigInteger();
        reader.readByte();
        BigInteger x = reader.readBigInteger();
        // p, q and g are shared by both specs, so the public and private keys always carry the
        // same domain parameters.
        KeyPairSpec spec = new KeyPairSpec(algorithmName, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
        if (counter != 0) {
            int messageCounter = Message.counter;
            messageCounter++;
            Message.counter = messageCounter;
        }
        return spec;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
