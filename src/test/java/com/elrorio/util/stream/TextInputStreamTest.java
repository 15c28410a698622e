/*
 * Checks that TextInputStream treats an empty chunk from its TextSource as nothing to read and
 * moves on, with a null chunk marking end of stream.
 */
package com.elrorio.util.stream;

import org.junit.Test;

import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;

public class TextInputStreamTest {

    @Test
    public void anEmptyChunkIsSkipped() throws Exception {
        // The empty chunk comes first; if it were taken as end of input, 'a' would never be read.
        final Iterator<String> chunks = Arrays.asList("", "a").iterator();
        TextInputStream stream = new TextInputStream(new TextSource() {
            // After the list runs out the source returns null, which the stream turns into -1.
            public String readText() { return chunks.hasNext() ? chunks.next() : null; }
            public void close() {}
        }, "US-ASCII", "");
        assertEquals('a', stream.read());
        assertEquals(-1, stream.read());
    }
}
