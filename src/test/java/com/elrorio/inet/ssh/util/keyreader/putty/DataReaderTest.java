/*
 * Checks the PuTTY reader's DataReader: mpints come back as signed big-endian numbers, and a
 * length with its top bit set fails with IOException.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.junit.Test;

public class DataReaderTest {

    // SSH mpints (4-byte length, two's complement) as PuttyFormat's readers take them from the key blobs
    @Test
    public void readsMpintsAndRefusesANegativeLength() throws IOException {
        // First mpint: length 3, bytes 00 80 01 give 0x8001, the leading zero keeping it positive;
        // second: length 1, byte ff gives -1 in two's complement.
        byte[] data = {0, 0, 0, 3, 0, (byte) 0x80, 1, 0, 0, 0, 1, (byte) 0xff};
        DataReader reader = new DataReader(new ByteArrayInputStream(data));
        assertEquals(BigInteger.valueOf(0x8001), reader.readMpint());
        assertEquals(BigInteger.valueOf(-1), reader.readMpint());

        // 0xff000000 read as a signed int is negative.
        reader = new DataReader(new ByteArrayInputStream(new byte[] {(byte) 0xff, 0, 0, 0}));
        try {
            reader.readStringAsByteArray();
            fail();
        } catch (IOException expected) {
        }
    }
}
