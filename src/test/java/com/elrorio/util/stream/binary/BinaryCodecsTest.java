/*
 * Round-trips single bytes, 16-bit values and length-prefixed strings through ByteCodec,
 * ShortCodec and StringCodec. Reads return unsigned values, and a stream that ends early raises
 * EOFException.
 */
package com.elrorio.util.stream.binary;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The SOCKS5 field layouts: bytes, 16 bit ports in network order, strings with a one-byte length.
 */
public class BinaryCodecsTest {

    /**
     * Takes ints so the test can write values like 0xFE without a cast at each call.
     */
    private static InputStream in(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return new ByteArrayInputStream(data);
    }

    @Test
    public void portIsTwoBytesMostSignificantFirstAndReadsUnsigned() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 0xC0DE is written high byte first: 0xC0, then 0xDE.
        ShortCodec.write((short) 0xC0DE, out);
        ByteCodec.write((byte) 0xFE, out);
        assertArrayEquals(new byte[] {(byte) 0xC0, (byte) 0xDE, (byte) 0xFE}, out.toByteArray());

        InputStream in = new ByteArrayInputStream(out.toByteArray());
        // The read returns 49374 (0xC0DE), not the negative value the short has, so it is
        // unsigned.
        assertEquals(0xC0DE, ShortCodec.read(in));
        assertEquals(0xFE, ByteCodec.read(in));
    }

    @Test
    public void stringIsOneLengthByteThenItsBytes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringCodec.write("user", "US-ASCII", out);
        // The length byte 4 comes first, then one byte per ASCII character.
        assertArrayEquals(new byte[] {4, 'u', 's', 'e', 'r'}, out.toByteArray());
        assertEquals("user", StringCodec.read("US-ASCII", new ByteArrayInputStream(out.toByteArray())));

        char[] longest = new char[255];
        java.util.Arrays.fill(longest, 'x');
        out.reset();
        StringCodec.write(new String(longest), "US-ASCII", out);
        // 255 is the largest length a single byte can hold; & 0xFF reads it unsigned.
        assertEquals(255, out.toByteArray()[0] & 0xFF);
        assertEquals(new String(longest), StringCodec.read("US-ASCII", new ByteArrayInputStream(out.toByteArray())));
        try {
            // 256 characters need a length of 256, one more than a byte can hold, so the write is
            // refused.
            StringCodec.write(new String(longest) + "x", "US-ASCII", out);
            fail("256 bytes do not fit a one-byte length");
        } catch (IllegalArgumentException expected) {
            // rejected
        }
    }

    @Test
    public void endOfStreamThrowsEOFException() throws Exception {
        // Cases: an empty stream, only one of the two bytes of a short, and a length of 3 with
        // only two bytes after it.
        assertEof(() -> ByteCodec.read(in()));
        assertEof(() -> ShortCodec.read(in(0x12)));
        assertEof(() -> StringCodec.read("US-ASCII", in(3, 'a', 'b')));
    }

    /**
     * Returning Object lets the lambdas hand back each codec's result, and throws Exception covers
     * the checked IOException.
     */
    interface Read {
        Object run() throws Exception;
    }

    static void assertEof(Read read) throws Exception {
        try {
            read.run();
            fail("read past the end");
        } catch (EOFException expected) {
            // the stream ended
        }
    }
}
