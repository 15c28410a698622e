package com.elrorio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ByteArraysTest {

    @Test
    public void copyHandlesOverlappingRangesInBothDirections() {
        byte[] buf = {1, 2, 3, 4, 5, 6};
        assertSame(buf, ByteArrays.copy(buf, 2, buf, 0, 4));
        assertArrayEquals(new byte[]{3, 4, 5, 6, 5, 6}, buf);

        buf = new byte[]{1, 2, 3, 4, 5, 6};
        ByteArrays.copy(buf, 0, buf, 2, 4);
        assertArrayEquals(new byte[]{1, 2, 1, 2, 3, 4}, buf);
    }
}
