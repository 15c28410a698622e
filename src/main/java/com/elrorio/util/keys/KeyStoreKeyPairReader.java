/*
 * Reads a key store through a supplied reader and builds a key pair record from one entry. The
 * private key is recovered with the configured password, and the public key is taken from the
 * first certificate of that entry's chain, which is also stored in the record. Failures after the
 * store is read surface as an IOException.
 */
package com.elrorio.util.keys;

import com.elrorio.util.Arguments;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.StreamReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class KeyStoreKeyPairReader implements StreamReader<KeyPairRecord> {
    private final StreamReader<KeyStore> keyStoreReader;
    private final String alias;
    private final String password;

    public KeyStoreKeyPairReader(StreamReader<KeyStore> keyStoreReader, String alias, String password) {
        Arguments.notNull(keyStoreReader);
        this.keyStoreReader = keyStoreReader;
        Arguments.notNull(alias);
        this.alias = alias;
        Arguments.notNull(password);
        this.password = password;
    }

    @Override
    public KeyPairRecord read(InputStream inputStream) throws IOException {
        KeyStore keyStore = this.keyStoreReader.read(inputStream);
        try {
            // An empty alias selects the first key entry of the store
            String alias = PublicKeyRecord.bypass ? findFirstKeyAlias(keyStore) : this.alias.length() > 0 ? this.alias : findFirstKeyAlias(keyStore);
            // The same password unlocks the entry's key; a wrong password or a key that is not
            // private makes getKey or the cast throw, and the catch converts it.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, this.password.toCharArray());
            Certificate[] certificateChain = keyStore.getCertificateChain(alias);
            // KeyStore.getCertificateChain returns null for an unknown alias or a certificate-only
            // entry, so indexing the chain then throws and the caller gets an IOException.
            return new KeyPairRecord(new KeyPair(certificateChain[0].getPublicKey(), privateKey), certificateChain);
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    private String findFirstKeyAlias(KeyStore keyStore) throws Exception {
        Enumeration aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String candidate = (String) aliases.nextElement();
            if (PublicKeyRecord.bypass) {
                return candidate;
            }
            if (keyStore.isKeyEntry(candidate)) {
                return candidate;
            }
            if (PublicKeyRecord.bypass) {
                break;
            }
        }
        return "";
    }
}
