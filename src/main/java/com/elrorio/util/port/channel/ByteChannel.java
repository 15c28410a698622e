/*
 * An Endpoint that can also be read one byte at a time or into a slice of an array.
 */
package com.elrorio.util.port.channel;

public interface ByteChannel extends Endpoint {

    int read() throws WrappedIOException;
    int read(byte[] buffer, int offset, int length) throws WrappedIOException;
}
