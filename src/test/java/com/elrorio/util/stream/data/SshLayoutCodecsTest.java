package com.elrorio.util.stream.data;

import com.elrorio.util.stream.io.LineReader;
import com.elrorio.util.stream.primitive.BooleanCodec;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The SSH layouts: strings with a 32 bit length (RFC 4251 section 5), booleans, identification lines.
 */
public class SshLayoutCodecsTest {

    @Test
    public void stringIsFourLengthBytesThenItsBytes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringCodec.write("ssh-rsa", "US-ASCII", out);
        ByteArrayCodec.write(new byte[] {(byte) 0x80, 0}, out);
        BooleanCodec.writeValue(true, out);
        BooleanCodec.writeValue(false, out);
        assertArrayEquals(new byte[] {0, 0, 0, 7, 's', 's', 'h', '-', 'r', 's', 'a',
                0, 0, 0, 2, (byte) 0x80, 0, 1, 0}, out.toByteArray());

        InputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals("ssh-rsa", StringCodec.read("US-ASCII", in));
        assertArrayEquals(new byte[] {(byte) 0x80, 0}, ByteArrayCodec.read(in));

        byte[] big = new byte[0x10203];
        out.reset();
        ByteArrayCodec.write(big, out);
        assertArrayEquals(new byte[] {0, 1, 2, 3}, java.util.Arrays.copyOf(out.toByteArray(), 4));
        assertEquals(big.length, ByteArrayCodec.read(new ByteArrayInputStream(out.toByteArray())).length);
    }

    @Test
    public void truncatedStringThrowsEOFException() throws Exception {
        byte[][] truncated = {{0, 0, 0}, {0, 0, 0, 3, 'a', 'b'}};
        for (byte[] data : truncated) {
            try {
                ByteArrayCodec.read(new ByteArrayInputStream(data));
                fail(data.length + " bytes");
            } catch (EOFException expected) {
                // the stream ended
            }
        }
    }

    @Test
    public void lineReaderStopsRightAfterEachLine() throws Exception {
        byte[] data = "banner\nSSH-2.0-x y\r\n\u0000\u0001".getBytes("ISO-8859-1");
        InputStream in = new ByteArrayInputStream(data);
        LineReader reader = new LineReader(in, 255);
        assertArrayEquals("banner".getBytes("US-ASCII"), LineReader.readLine(reader));
        assertArrayEquals("SSH-2.0-x y".getBytes("US-ASCII"), LineReader.readLine(reader));
        reader.finish();
        assertEquals(0, in.read());
        assertEquals(1, in.read());
    }

    @Test
    public void lineReaderRejectsLongLinesAndEndOfStream() throws Exception {
        byte[] line = "abcd\r\n".getBytes("US-ASCII");
        assertEquals(4, LineReader.readLine(new LineReader(new ByteArrayInputStream(line), 6)).length);
        try {
            LineReader.readLine(new LineReader(new ByteArrayInputStream(line), 5));
            fail("line longer than the maximum");
        } catch (EOFException e) {
            fail("not an end of stream");
        } catch (IOException expected) {
            // too long
        }
        try {
            LineReader.readLine(new LineReader(new ByteArrayInputStream("abc".getBytes("US-ASCII")), 255));
            fail("line without terminator");
        } catch (EOFException expected) {
            // the stream ended
        }
    }
}
