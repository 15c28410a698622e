/*
 * Adapts a Connection into a PublicKeyMap store. The permission checks go straight to the
 * connection. save and load each take a new stream from the connection, pass it to
 * PublicKeyMapCodec, and close it in a finally block. The connection is the only state.
 */
package com.elrorio.util.keys;

import com.elrorio.util.IoUtil;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Connection;
import com.elrorio.util.stream.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyMapStore implements Serializer<PublicKeyMap> {

    private final Connection connection;

    public PublicKeyMapStore(Connection connection) {
        // Null is rejected here so the delegating methods need no checks.
        Preconditions.checkNotNull(connection);
        this.connection = connection;
    }

    @Override
    public boolean writeAllowed() {
        return connection.writeAllowed();
    }

    @Override
    public boolean readAllowed() {
        return connection.readAllowed();
    }

    /**
     * Writes a public key map to the underlying connection's output stream
     */
    @Override
    public void save(PublicKeyMap keyMap) throws IOException {
        // The stream is fetched before the try, so if getOutputStream throws there is nothing to
        // close.
        OutputStream stream = connection.getOutputStream();
        try {
            PublicKeyMapCodec.writePublicKeyMap(keyMap, stream);
        } finally {
            IoUtil.close(stream);
        }
    }

    /**
     * Reads a public key map from the underlying connection
     */
    @Override
    public PublicKeyMap load() throws IOException {
        InputStream stream = connection.getInputStream();
        try {
            return PublicKeyMapCodec.readPublicKeyMap(stream);
        } finally {
            IoUtil.close(stream);
        }
    }
}
