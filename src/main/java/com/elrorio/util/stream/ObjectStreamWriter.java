/*
 * Writes one object per call through a StreamWriter to a stream taken fresh from the connection,
 * closing that stream afterwards even if the write fails. With a FileSource each accept reopens
 * the file and so replaces its previous content. Capacity means only the connection's write
 * permission.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ObjectStreamWriter<T> implements WritableSink<T> {
    private final Connection connection;
    private final StreamWriter<T> writer;

    public ObjectStreamWriter(Connection connection, StreamWriter<T> writer) {
        Checks.notNull(connection);
        this.connection = connection;
        Checks.notNull(writer);
        this.writer = writer;
    }

    public boolean hasCapacity() {
        return connection.writeAllowed();
    }

    public void accept(T t)
            throws IOException
    {
        OutputStream output = connection.getOutputStream();
        try {
            writer.write(t, output);
        } finally {
            IoUtils.closeQuietly(output);
        }
    }
}
