/*
 * Checks that BufferInput copies bytes out of its array, advances its position, and returns -1
 * once the array is used up, while the static GrowableByteArrayOutputStream.strict flag is on.
 */
package com.elrorio.util.stream;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class BufferInputTest {

    @Test
    public void readCopiesAndAdvancesWhileTheStrictFlagIsSet() {
        // The flag is static and shared with other tests, so the finally block turns it off again.
        GrowableByteArrayOutputStream.strict = true;
        try {
            BufferInput input = new BufferInput(new byte[] {1, 2, 3});
            byte[] got = new byte[2];
            // Two of the three bytes are copied, leaving 3 for the single-byte read.
            assertEquals(2, input.read(got, 0, 2));
            assertArrayEquals(new byte[] {1, 2}, got);
            assertEquals(3, input.read());
            assertEquals(-1, input.read());
        } finally {
            GrowableByteArrayOutputStream.strict = false;
        }
    }
}
