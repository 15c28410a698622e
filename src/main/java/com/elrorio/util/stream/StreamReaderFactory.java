/*
 * A Serializer whose open returns a StreamReaderFactory bound to a Connection.
 */
package com.elrorio.util.stream;

public interface StreamReaderFactory<T> extends Serializer<T> {

    StreamReaderFactory<T> open(Connection c);

}
