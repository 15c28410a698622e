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
import java.io.StringReader;
import java.io.StringWriter;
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
    public void readUntilRestartsAPartialMatchOnTheByteThatBrokeIt() throws IOException {
        InputStream stream = in("a\r\r\nb");
        assertEquals("a\r", text(IoUtils.readUntil(stream, new byte[]{'\r', '\n'}, false)));
        assertEquals("b", text(IoUtils.readAll(stream)));
        assertEquals("xa", text(IoUtils.readUntil(in("xaaab"), new byte[]{'a', 'a', 'b'}, false)));
    }

    @Test
    public void readUntilGivesAnEmptyResultForALoneBoundary() throws IOException {
        assertEquals("", text(IoUtils.readUntil(in("\r\nrest"), new byte[]{'\r', '\n'}, false)));
    }

    @Test
    public void readerReadUntilRestartsAPartialMatchOnTheCharThatBrokeIt() throws IOException {
        StringBuffer buffer = new StringBuffer();
        assertEquals(5, IoUtils.readUntil(new StringReader("xaaab!"), buffer, "aab", true));
        assertEquals("xaaab", buffer.toString());
    }

    @Test
    public void readerReadUntilKeepsTextShorterThanTheBoundary() throws IOException {
        StringBuffer buffer = new StringBuffer();
        assertEquals(1, IoUtils.readUntil(new StringReader("x"), buffer, "\r\n", false));
        assertEquals("x", buffer.toString());
    }

    @Test
    public void readerReadUntilGivesZeroForALoneBoundary() throws IOException {
        StringBuffer buffer = new StringBuffer();
        assertEquals(0, IoUtils.readUntil(new StringReader("\r\nrest"), buffer, "\r\n", false));
        assertEquals("", buffer.toString());
    }

    @Test(expected = IOException.class)
    public void writeFullyReportsAFailedClose() throws IOException {
        IoUtils.writeFully("text", new StringWriter() {
            @Override
            public void close() throws IOException {
                throw new IOException("disk full");
            }
        });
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
