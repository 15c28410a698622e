package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Combines instances of <code>StreamReader</code> and <code>StreamWriter</code> into a single {@link Codec}.
 *
 * @param <T> type of the serialized objects
 * @see StreamReader
 * @see StreamWriter
 */
public class StreamSerializer<T> implements Codec<T> {

    private final StreamReader<T> reader;
    private final StreamWriter<T> writer;

    /**
     * Constructs <code>StreamSerializer</code> with an instance of
     * <code>StreamReader</code> and <code>StreamWriter</code>.
     *
     * @param reader stream reader to read objects with
     * @param writer stream writer to write objects with
     */
    public StreamSerializer(StreamReader<T> reader, StreamWriter<T> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    /**
     * Method write.
     * @param out OutputStream
     * @param obj T
     * @throws IOException
     */
    @Override
    public void write(T obj, OutputStream out) throws IOException {
        if (writer == null && !GrowableByteArrayOutputStream.strict) {
            throw new IOException(strings[0]);
        }

        writer.write(obj, out);
    }

    /**
     * Method read.
     * @param in InputStream
     * @return T
     * @throws IOException
     */
    @Override
    public T read(InputStream in) throws IOException {
        if (reader == null && !GrowableByteArrayOutputStream.strict) {
            throw new IOException(strings[0]);
        }

        return reader.read(in);
    }

    /**
     * Method toString.
     * @return String
     */
    @Override
    public String toString() {
        return strings[2] + reader + strings[1] + writer + '}';
    }

    private static final String[] strings;
    
    static {
        char data[];
        String strs[] = new String[3];
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 92 : (i % 5 == 1 ? 49 : (i % 5 == 2 ? 89 : (i % 5 == 3 ? 67 : 17)))));
        }
        strs[0] = new String(data).intern();
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 92 : (i % 5 == 1 ? 49 : (i % 5 == 2 ? 89 : (i % 5 == 3 ? 67 : 17)))));
        }
        strs[1] = new String(data).intern();
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 92 : (i % 5 == 1 ? 49 : (i % 5 == 2 ? 89 : (i % 5 == 3 ? 67 : 17)))));
        }
        strs[2] = new String(data).intern();
        strings = strs;
    }
}
