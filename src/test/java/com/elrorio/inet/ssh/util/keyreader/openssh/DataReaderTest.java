/*
 * Builds a DER RSA private key sequence by hand and reads it back with the OpenSSH reader's
 * DataReader, one tag, length and integer at a time. writeTagged writes each tag-length-value with
 * a short or long-form length.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.junit.Test;

public class DataReaderTest {

    // A DER RSA private key as RSAFormat.restoreKeyPair reads it: SEQUENCE { version, n, e, d, ... }.
    // The 1024-bit modulus takes a long-form length (0x81) and a sign byte; the sequence takes 0x82.
    @Test
    public void readsTheNumbersOfAnRsaKeyInRsaFormatOrder() throws IOException {
        // Bit 1023 is set, so toByteArray gives 129 bytes (a 0x00 sign byte, then 128), which
        // takes the 0x81 length form.
        BigInteger n = BigInteger.ONE.shiftLeft(1023).add(BigInteger.valueOf(12345));
        BigInteger e = BigInteger.valueOf(65537);
        BigInteger d = n.shiftRight(3);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Version 0 encodes as a single zero byte.
        for (BigInteger value : new BigInteger[] {BigInteger.ZERO, n, e, d}) {
            writeTagged(0x02, value.toByteArray(), body);
        }
        ByteArrayOutputStream der = new ByteArrayOutputStream();
        writeTagged(0x30, body.toByteArray(), der);

        DataReader reader = new DataReader(new ByteArrayInputStream(der.toByteArray()));
        assertEquals(0x30, reader.readByte());
        // The body exceeds 255 bytes, so readLength has to decode the two-byte 0x82 form.
        assertEquals(body.size(), reader.readLength());
        assertEquals(0x02, reader.readByte());
        assertEquals(BigInteger.ZERO, reader.readBigInteger());
        // The tag bytes of the later integers are read and dropped; only the values are checked.
        reader.readByte();
        assertEquals(n, reader.readBigInteger());
        reader.readByte();
        assertEquals(e, reader.readBigInteger());
        reader.readByte();
        assertEquals(d, reader.readBigInteger());
    }

    private static void writeTagged(int tag, byte[] content, ByteArrayOutputStream out) {
        out.write(tag);
        int length = content.length;
        // Lengths under 128 take one byte; 128 to 255 take 0x81 and one byte; the else branch
        // writes 0x82 and two bytes, covering up to 65535.
        if (length < 128) {
            out.write(length);
        } else if (length < 256) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            // write(int) keeps only the low 8 bits, so this writes the high byte and the next line
            // the low byte; 262 gives 0x01 0x06.
            out.write(length >> 8);
            out.write(length);
        }
        out.write(content, 0, length);
    }
}
