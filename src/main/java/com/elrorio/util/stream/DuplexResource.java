/*
 * Pairs a reader and a writer over one connection and codec so that a single object can both read
 * and write values of type T. Reads go through a FallbackReader that has the codec as its only
 * reader. Writes go through an ObjectStreamWriter built from the same connection and codec. Each
 * Serializer method just delegates to one of the two.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public class DuplexResource<T> implements Serializer<T> {

    public static <T> DuplexResource<T> of(Connection connection, Codec<T> codec) {
        return new DuplexResource<>(connection, codec);
    }

    private final FallbackReader<T> reader;
    private final ObjectStreamWriter<T> writer;

    public DuplexResource(Connection connection, Codec<T> codec) {
        reader = new FallbackReader<>(connection, codec);
        writer = new ObjectStreamWriter<>(connection, codec);
    }

    /**
     * Method hasCapacity.
     * @return boolean
     */
    @Override
    public boolean hasCapacity() {
        return writer.hasCapacity();
    }

    /**
     * Method hasMore.
     * @return boolean
     */
    @Override
    public boolean hasMore() {
        return reader.hasMore();
    }

    /**
     * Method accept.
     * @param obj T
     * @throws IOException
     */
    @Override
    public void accept(T obj) throws IOException {
        writer.accept(obj);
    }

    /**
     * Method readNext.
     * @return T
     * @throws IOException
     */
    @Override
    public T readNext() throws IOException {
        return reader.readNext();
    }
}
