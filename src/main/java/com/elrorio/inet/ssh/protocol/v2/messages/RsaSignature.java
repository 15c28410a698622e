/*
 * Holds an RSA signature blob, checked by Checks.notNull and stored without copying.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.util.Checks;

public class RsaSignature extends Signature {

    public final byte[] blob;

    public RsaSignature(byte[] blob) {
        Checks.notNull(blob);
        this.blob = blob;
    }
}
