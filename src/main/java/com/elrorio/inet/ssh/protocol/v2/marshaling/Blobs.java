/*
 * Converts between a value and its encoded bytes with any Codec, through in-memory streams.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.stream.Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Keys and signatures travel as blobs: their encoding inside an SSH string.
 */
final class Blobs {

    /**
     * Decodes from the start of the blob; bytes left after the value are not checked.
     */
    static <T> T read(Codec<T> codec, byte[] blob) throws IOException {
        return codec.read(new ByteArrayInputStream(blob));
    }

    static <T> byte[] write(Codec<T> codec, T value) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        codec.write(value, buffer);
        return buffer.toByteArray();
    }

    private Blobs() {}
}
