/*
 * Accepts one KeyPairRecord to persist and reports write failures as IOException.
 */
package com.elrorio.util.keys;

import java.io.IOException;

public interface KeyPairSaver {

    void save(KeyPairRecord keyPair) throws IOException;
}
