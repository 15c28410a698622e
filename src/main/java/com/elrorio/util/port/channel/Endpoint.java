/*
 * Adds single-byte and bulk writes and a flush to a byte connection, each failing with
 * WrappedIOException.
 */
package com.elrorio.util.port.channel;

/**
 * A connection that carries bytes.
 */
public interface Endpoint extends Connection<byte[]> {

    void write(byte b) throws WrappedIOException;

    void write(byte[] buffer, int offset, int length) throws WrappedIOException;

    void flush() throws WrappedIOException;
}
