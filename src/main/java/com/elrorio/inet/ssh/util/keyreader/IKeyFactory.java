/*
 * Creates a key for a named algorithm and length, and an IV of a given length.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;

public interface IKeyFactory {

    Key createKey(String algorithm, int length);

    byte[] createIv(int length);
}
