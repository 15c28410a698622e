/*
 * Produces one KeyPairRecord on demand and reports read failures as IOException.
 */
package com.elrorio.util.keys;

import java.io.IOException;

public interface KeyPairLoader {

    KeyPairRecord load() throws IOException;
}
