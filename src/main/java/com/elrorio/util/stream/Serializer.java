/*
 * Joins reading and writing of values of type T in one type.
 */
package com.elrorio.util.stream;

public interface Serializer<T> extends ReadableSource<T>, WritableSink<T> {
}
