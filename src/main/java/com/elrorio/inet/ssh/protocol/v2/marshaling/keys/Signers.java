package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;

/**
 * The signers of ssh-rsa and ssh-dss, both over SHA-1 (RFC 4253 section 6.6).
 */
public class Signers {

    public static Signer initSha1Default(ComponentSigner signer) {
        return signer
            .set(KeyType.RSA.algorithm, new JceRsaSigner("SHA1", null))
            .set(KeyType.DSA.algorithm, new JceDsaSigner("SHA1", null));
    }

    private Signers() {}
}
