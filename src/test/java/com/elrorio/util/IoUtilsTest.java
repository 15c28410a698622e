package com.elrorio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class IoUtilsTest {

    private static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.US_ASCII);
    }

    @Test
    public void readUntilStopsAfterTheBoundaryAndLeavesTheRest() throws IOException {
        InputStream stream = in("HTTP/1.0 200 OK\r\nrest");
        byte[] crlf = {'\r', '\n'};
        assertEquals("HTTP/1.0 200 OK", text(IoUtils.readUntil(stream, crlf, false)));
        assertEquals("rest", text(IoUtils.readAll(stream)));

        assertEquals("a\r\n", text(IoUtils.readUntil(in("a\r\nb"), crlf, true)));
        assertEquals("user", text(IoUtils.readUntil(in("user\0"), new byte[]{0}, false)));
    }

    @Test
    public void readUntilAtEndOfStream() throws IOException {
        InputStream stream = in("no boundary");
        assertEquals("no boundary", text(IoUtils.readUntil(stream, new byte[]{0}, false)));
        assertNull(IoUtils.readUntil(stream, new byte[]{0}, false));
    }

    @Test
    public void readAllLeavesTheStreamOpen() throws IOException {
        final boolean[] closed = {false};
        InputStream stream = new FilterInputStream(in("\u0001\u0002payload")) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                super.close();
            }
        };
        stream.read();
        stream.read();
        assertEquals("payload", text(IoUtils.readAll(stream)));
        assertFalse(closed[0]);
        assertArrayEquals(new byte[0], IoUtils.readAll(stream));
    }

    @Test(expected = EOFException.class)
    public void readFullyFailsOnShortStream() throws IOException {
        IoUtils.readFully(new byte[4], in("abc"));
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void readFullyRejectsARangeOutsideTheBuffer() throws IOException {
        IoUtils.readFully(new byte[4], 2, 3, in("abcdef"));
    }
}
