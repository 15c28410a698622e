/*
 * Adapts a Connection to the Serializer interface. Each write or read opens the connection's
 * stream, hands it to KeyPairMapStore and closes it afterwards, even when the call fails.
 * Permission checks are passed straight to the connection.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtil;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Connection;
import com.elrorio.util.stream.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeyPairMapStreamStore implements Serializer<KeyPairMap> {
    private final Connection streams;

    public KeyPairMapStreamStore(Connection streams) {
        Preconditions.notNull(streams);
        this.streams = streams;
    }

    @Override
    public boolean isWriteAllowed() {
        return streams.writeAllowed();
    }

    @Override
    public boolean isReadAllowed() {
        return streams.readAllowed();
    }

    @Override
    public void write(KeyPairMap value) throws IOException {
        // A new stream is requested on every call, and closing it in finally releases it on both
        // success and failure.
        OutputStream outputStream = streams.getOutputStream();
        try {
            KeyPairMapStore.write(value, outputStream);
        } finally {
            IoUtil.closeQuietly(outputStream);
        }
    }

    @Override
    public KeyPairMap read() throws IOException {
        InputStream inputStream = streams.getInputStream();
        try {
            return KeyPairMapStore.read(inputStream);
        } finally {
            IoUtil.closeQuietly(inputStream);
        }
    }
}
