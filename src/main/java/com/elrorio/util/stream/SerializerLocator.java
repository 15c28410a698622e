/*
 * Picks a Serializer for values of type T from a key of type K, or fails with StreamException2.
 */
package com.elrorio.util.stream;

public interface SerializerLocator<T,K> {
    Serializer<T> serializerFor(K keyValue)
            throws StreamException2;
}
