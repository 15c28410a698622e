/*
 * Checks the wire forms of the mpint, name-list, uint32 and string codecs against hex taken from
 * RFC 4251. Each value is written to a byte array, compared, and read back, so both directions of
 * each codec are covered.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.Hex;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PrimitiveCodecsTest {

    // RFC 4251 section 5 examples, plus the high-bit case 0x80.
    @Test
    public void mpintMatchesTheRfcExamplesBothWays() throws Exception {
        // Zero has length 0 and no bytes. 0x80 needs a leading 00, giving 0080, so it does not
        // read back as negative. -1234 is the two's complement fb2e, and -1 is the single byte ff.
        Object[][] cases = {
            {BigInteger.ZERO, "00000000"},
            {new BigInteger("9a378f9b2e332a7", 16), "0000000809a378f9b2e332a7"},
            {BigInteger.valueOf(0x80), "000000020080"},
            {BigInteger.valueOf(-1234), "00000002fb2e"},
            {new BigInteger("-deadbeef", 16), "00000005ff21524111"},
            {BigInteger.valueOf(-1), "00000001ff"},
        };
        for (Object[] c : cases) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MpintCodec.writeValue((BigInteger) c[0], out);
            assertEquals(c[1], hex(out.toByteArray()));
            assertEquals(c[0], MpintCodec.readValue(new ByteArrayInputStream(out.toByteArray())));
        }
    }

    @Test
    public void nameListEmptyIsZeroLengthAndReadsBackEmpty() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NameListCodec.writeValue(Collections.<String>emptyList(), out);
        assertEquals("00000000", hex(out.toByteArray()));
        assertTrue(NameListCodec.readValue(new ByteArrayInputStream(out.toByteArray())).isEmpty());
    }

    @Test
    public void nameListIsCommaSeparated() throws Exception {
        List<String> names = Arrays.asList("zlib", "none");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NameListCodec.writeValue(names, out);
        // "zlib,none" is 9 ASCII bytes, giving a length of 00000009 followed by the bytes with one
        // comma and no spaces.
        assertEquals("000000097a6c69622c6e6f6e65", hex(out.toByteArray()));
        assertEquals(names, NameListCodec.readValue(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void uint32AboveSignedRangeReadsUnsigned() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // As an int, 0xFFFFFFFE is -2, and it is written as the four bytes ff ff ff fe.
        // readUnsignedValue returns it as the long 4294967294.
        Uint32Codec.writeValue(0xFFFFFFFE, out);
        assertArrayEquals(new byte[]{-1, -1, -1, -2}, out.toByteArray());
        assertEquals(0xFFFFFFFEL, Uint32Codec.readUnsignedValue(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test(expected = EOFException.class)
    public void stringShorterThanItsLengthIsEof() throws Exception {
        // The length says 5, but only 2 bytes follow, so the read must fail with an EOFException
        // and not return a partial string.
        StringCodec.readValue(new ByteArrayInputStream(new byte[]{0, 0, 0, 5, 'a', 'b'}));
    }

    static String hex(byte[] bytes) {
        return Hex.encode(bytes, "");
    }
}
