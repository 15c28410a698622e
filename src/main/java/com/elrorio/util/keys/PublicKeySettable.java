/*
 * Accepts a public key record; storing it may fail with an IOException.
 */
package com.elrorio.util.keys;

import java.io.IOException;

public interface PublicKeySettable {
    void setPublicKey(PublicKeyRecord publicKeyRecord) throws IOException;
}
