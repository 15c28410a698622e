/*
 * Opens Connections to targets of type T; close releases the factory.
 */
package com.elrorio.util.stream;

public interface ConnectionFactory<T> {

    Connection open(T target) throws TransferException;

    void close();

}
