/*
 * One known-host record that ties a host address to a public key and its fingerprint. entryFor
 * derives the fingerprint from the key, while the three-argument constructor accepts a null key so
 * that a host can be trusted by fingerprint alone.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.util.Checks;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.PublicKey;

public class SshHostKeys$Entry implements Serializable {

    private static final String[] strings = {"", ""};

    public static SshHostKeys$Entry entryFor(InetAddress host, PublicKey key) {

        String fingerprint = KeyFingerprintFormat.format(key);
        return new SshHostKeys$Entry(host, key, fingerprint);
    }

    public final InetAddress host;

    public final PublicKey key;

    public final String fingerprint;

    public SshHostKeys$Entry(InetAddress host, PublicKey key, String fingerprint) {

        Checks.notNull(host);
        this.host = host;

        // The key is not null-checked; a null key marks an entry that matches by fingerprint only.
        this.key = key;

        Checks.notNull(fingerprint);
        this.fingerprint = fingerprint;
    }

    public String toString() {
        return strings[1] + key + strings[0] + fingerprint
                + '\'' + '}';
    }

}
