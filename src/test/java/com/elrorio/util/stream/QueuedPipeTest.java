/*
 * Checks QueuedPipe: a pipe built with a limit of 1 blocks a second write until the reader takes
 * the first chunk, a read returns no more than one chunk even with room left, and a write after
 * close throws IOException.
 */
package com.elrorio.util.stream;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class QueuedPipeTest {

    @Test
    public void boundedPipeHoldsTheWriterUntilTheReaderTakesAChunk() throws Exception {
        final QueuedPipe pipe = new QueuedPipe(1);
        // This first write fills the pipe, so the writer thread's write has to wait.
        pipe.write(new byte[] {1}, 0, 1);
        Thread writer = new Thread(() -> {
            try {
                pipe.write(new byte[] {2}, 0, 1);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        // After 200 ms the writer should still be blocked; if it is already done, the limit wasn't
        // enforced.
        writer.join(200);
        assertTrue("writer went on while the pipe was full", writer.isAlive());

        byte[] b = new byte[2];
        // There is room for 2 bytes but only the single byte of the first chunk comes back, so
        // reads stop at chunk boundaries.
        assertEquals(1, pipe.read(b, 0, 2));
        // Taking the chunk makes room, so the writer can finish; this waits up to 5 s for it.
        writer.join(5000);
        assertEquals(1, pipe.read(b, 1, 1));
        assertEquals(2, b[1]);
    }

    @Test
    public void writeToAClosedPipeFails() {
        QueuedPipe pipe = new QueuedPipe();
        pipe.close();
        try {
            pipe.write(new byte[] {1}, 0, 1);
            fail("written to a closed pipe");
        } catch (IOException expected) {
            // closed
        }
    }
}
