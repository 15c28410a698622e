/*
 * Reads and writes 4-byte big-endian ints at an offset in the caller's array; writeInt returns
 * that same array.
 */
package com.elrorio.util;

/**
 * Packs ints into byte arrays, big-endian (network order).
 */
public class ByteCodec {

    public int readInt(byte[] bytes, int offset) {
        // Masking with 0xFF stops negative bytes from spreading sign bits: bytes 00 00 00 FF read
        // as 255, not -1.
        return (bytes[offset] & 0xFF) << 24 | (bytes[offset + 1] & 0xFF) << 16
                | (bytes[offset + 2] & 0xFF) << 8 | (bytes[offset + 3] & 0xFF);
    }

    public byte[] writeInt(int value, byte[] bytes, int offset) {
        // Each byte cast keeps the low 8 bits of its shift: 0x01020304 is written as 01 02 03 04.
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
        return bytes;
    }
}
