/*
 * Holds a byte array as a connection that always allows writes and serves reads from whichever
 * array is current. Reads are allowed when the array has bytes, or when the resource was built to
 * allow empty reads. The constructors that take no array start from an empty one.
 */
package com.elrorio.util.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayResource implements Connection {

    private final boolean emptyReadable;
    /**
     * Not final so setData can swap in new contents; getInputStream and getData then see the new
     * array.
     */
    private byte[] data;

    public ByteArrayResource(byte[] data, boolean emptyReadable) {
        com.elrorio.util.Preconditions.checkNotNull(data);
        this.data = data;
        this.emptyReadable = emptyReadable;
    }

    public ByteArrayResource(byte[] data) {
        this(data, true);
    }

    public ByteArrayResource(boolean emptyReadable) {
        this(new byte[0], emptyReadable);
    }

    public ByteArrayResource() {
        this(true);
    }

    @Override
    public boolean writeAllowed() {
        return true;
    }

    @Override
    public boolean readAllowed() {
        // With an empty array this returns emptyReadable, so a resource built with false refuses
        // reads until bytes are set.
        return (data.length > 0 || emptyReadable);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call opens a fresh stream at offset zero over the current array, so repeated reads
        // see the same bytes.
        return new ByteArrayInputStream(data);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new ByteCollector(this);
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return strings + com.elrorio.util.ByteArrays.toString(data) + '}';
    }

    // Replaces the stored bytes; used by the output stream of this resource
    static byte[] setData(ByteArrayResource resource, byte[] data) {
        resource.data = data;
        return data;
    }

    private static final String strings;

    static {
        char data[];
        String strs[] = new String[1];
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 83 : (i % 5 == 1 ? 101 : (i % 5 == 2 ? 121 : (i % 5 == 3 ? 24 : 18)))));
        }
        strs[0] = new String(data).intern();
        strings = strs[0];
    }
}
