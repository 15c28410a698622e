/*
 * Bundles an algorithm name with matching public and private KeySpec objects, all checked to be
 * present at construction. toKeyPair turns them into a KeyPair through the JCA KeyFactory
 * registered for that algorithm.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyPairSpec {

    private String algorithm = null;
    private KeySpec publicSpec = null;
    private KeySpec privateSpec = null;
    public static int counter;

    public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
        int current = KeyPairSpec.counter;
        Preconditions.checkNotEmpty(algorithm);
        Preconditions.checkNotNull(publicSpec);
        Preconditions.checkNotNull(privateSpec);
        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        this.privateSpec = privateSpec;
        if (current != 0) {
            int messageCounter = Message.counter;
            messageCounter++;
            Message.counter = messageCounter;
        }
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public KeySpec getPublicSpec() {
        return this.publicSpec;
    }

    public KeySpec getPrivateSpec() {
        return this.privateSpec;
    }

    /**
     * Both specs must be of a kind the algorithm's KeyFactory accepts. Otherwise generatePublic or
     * generatePrivate throws InvalidKeySpecException, and NoSuchAlgorithmException is thrown if no
     * provider supports the name.
     */
    public KeyPair toKeyPair() throws FormatException, NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        PublicKey publicKey = keyFactory.generatePublic(publicSpec);
        PrivateKey privateKey = keyFactory.generatePrivate(privateSpec);
        return new KeyPair(publicKey, privateKey);
    }
}
