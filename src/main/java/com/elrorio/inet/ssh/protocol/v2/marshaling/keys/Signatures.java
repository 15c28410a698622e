/*
 * Registers ssh-rsa with RsaSignature and ssh-dss with DsaSignature on the given SignatureCodec
 * and returns that same codec, so reads and writes of both formats dispatch through it.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.DsaSignature;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.RsaSignature;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.stream.Codec;

/**
 * The signature formats ssh-rsa and ssh-dss.
 */
public class Signatures {

    public static Codec<Signature> init(SignatureCodec codec) {
        return codec
            .set(KeyType.RSA.name, RsaSignature.class, new RsaSignatureCodec())
            .set(KeyType.DSA.name, DsaSignature.class, new DsaSignatureCodec());
    }

    private Signatures() {}
}
