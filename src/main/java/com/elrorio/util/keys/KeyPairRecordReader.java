/*
 * Decorates a key pair reader so that its result comes back wrapped in a KeyPairRecord built from
 * that pair alone.
 */
package com.elrorio.util.keys;

import com.elrorio.util.Arguments;
import com.elrorio.util.stream.StreamReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;

public class KeyPairRecordReader implements StreamReader<KeyPairRecord> {
    private final StreamReader<KeyPair> keyPairReader;

    /**
     * The wrapped reader must be non-null.
     */
    public KeyPairRecordReader(StreamReader<KeyPair> keyPairReader) {
        Arguments.notNull(keyPairReader);
        this.keyPairReader = keyPairReader;
    }

    @Override
    public KeyPairRecord read(InputStream inputStream) throws IOException {
        return new KeyPairRecord(this.keyPairReader.read(inputStream));
    }
}
