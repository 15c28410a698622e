/*
 * Supplies a public key record; retrieval may fail with an IOException.
 */
package com.elrorio.util.keys;

import java.io.IOException;

public interface PublicKeyProvider {
    PublicKeyRecord getPublicKey() throws IOException;
}
