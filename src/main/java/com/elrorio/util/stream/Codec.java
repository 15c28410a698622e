/*
 * Combines writing and reading of values of type T in one object.
 */
package com.elrorio.util.stream;

public interface Codec<T> extends StreamWriter<T>, StreamReader<T> {
}
