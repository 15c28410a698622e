/*
 * Collects big-endian ints into a growing in-memory buffer and returns every byte written so far
 * as an array.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import java.io.ByteArrayOutputStream;

public class ByteArrayDataWriter {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    // big-endian, as DataOutputStream writes it
    public void writeInt(int value) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so each shift selects one byte:
        // 0x01020304 is written as 01 02 03 04.
        buffer.write(value >>> 24);
        buffer.write(value >>> 16);
        buffer.write(value >>> 8);
        buffer.write(value);
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }
}
