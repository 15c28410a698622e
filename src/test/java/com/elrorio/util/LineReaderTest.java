/*
 * Checks that LineReader.readLine ends a line at LF or CRLF, keeps a lone CR inside the line, and
 * returns a last line that has no terminator. Repeated calls on the same stream pick up where the
 * previous line ended.
 */
package com.elrorio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class LineReaderTest {

    @Test
    public void readLineEndsAtLfOrCrLfAndKeepsALoneCr() throws IOException {
        // US-ASCII gives one byte per character, so the stream holds exactly the CR and LF bytes
        // written in the literal.
        InputStream in = new ByteArrayInputStream("se\rcret\r\nnext\nlast".getBytes("US-ASCII"));
        // The CR between "se" and "cret" has no LF after it, so it stays in the line; the CRLF
        // after "cret" ends the line and is dropped.
        assertEquals("se\rcret", String.valueOf(LineReader.readLine(in, "")));
        assertEquals("next", String.valueOf(LineReader.readLine(in, "")));
        // Input ends without a newline, yet the remaining text still comes back as a line.
        assertEquals("last", String.valueOf(LineReader.readLine(in, "")));
    }
}
