package com.elrorio.util.stream;

import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ObjectStreamWriter<T> implements WritableSink<T> {
    private final Connection access;
    private final StreamWriter<T> serializer;

    public ObjectStreamWriter(Connection access, StreamWriter<T> serializer) {
        Checks.notNull(access);
        this.access = access;
        Checks.notNull(serializer);
        this.serializer = serializer;
    }

    public boolean hasCapacity() {
        return access.writeAllowed();
    }

    public void accept(T t)
            throws IOException
    {
        OutputStream output = access.getOutputStream();
        try {
            serializer.write(t, output);
        } finally {
            IoUtils.closeQuietly(output);
        }
    }
}
