package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * Public key formats: the SSH format identifier (RFC 4253 section 6.6) and the JCA algorithm name.
 */
public enum KeyType {
    RSA("ssh-rsa", "RSA"),
    DSA("ssh-dss", "DSA");

    public final String name;
    public final String algorithm;

    KeyType(String name, String algorithm) {
        this.name = name;
        this.algorithm = algorithm;
    }

    /**
     * @return the SSH format identifier of a JCA key algorithm
     * @throws IllegalArgumentException if no format is known for it
     */
    public static String nameOf(String jcaAlgorithm) {
        for (KeyType type : values()) {
            if (type.algorithm.equalsIgnoreCase(jcaAlgorithm)) {
                return type.name;
            }
        }
        throw new IllegalArgumentException(jcaAlgorithm);
    }
}
