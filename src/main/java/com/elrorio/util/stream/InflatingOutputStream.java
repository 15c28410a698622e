package com.elrorio.util.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * An <code>OutputStream</code> which decompresses written data using an <code>Inflater</code> and writes
 * the decompressed data to the underlying <code>OutputStream</code>.
 */
public class InflatingOutputStream extends OutputStream {

    private static final int BUFFER_SIZE = 1 << 9;
    private static final int MIN_CHUNK = 1;


    private final OutputStream out;
    private final Inflater inflater;
    private final byte[] outBuffer;
    private final byte[] singleByte;

    private boolean closed;

    /**
     * Constructs new instance of <code>InflatingOutputStream</code> with given output destination, decompressor
     * and buffer size to use when decompressing.
     *
     * @param out output stream to write decompressed data to
     * @param inflater decompressor
     * @param bufferSize decompression buffer size
     */
    public InflatingOutputStream(OutputStream out, Inflater inflater, int bufferSize) {
        com.elrorio.util.Arguments.requireNonNull(out);
        this.out = out;

        com.elrorio.util.Arguments.requireNonNull(inflater);
        this.inflater = inflater;

        this.outBuffer = new byte[bufferSize];
        this.singleByte = new byte[1];
    }

    /**
     * Constructs new instance of <code>InflatingOutputStream</code> with given output destination and decompressor.
     *
     * @param out output stream to write decompressed data to
     * @param inflater decompressor
     */
    public InflatingOutputStream(OutputStream out, Inflater inflater) {
        this(out, inflater, BUFFER_SIZE);
    }

    /**
     * Constructs new instance of <code>InflatingOutputStream</code> with given output destination.
     * <p>
     * This constructor implicitly creates new <code>Inflater</code> instance.
     *
     * @param out output stream to write decompressed data to
     */
    public InflatingOutputStream(OutputStream out) {
        this(out, new Inflater());
    }

    @Override
    public void close() throws IOException {
        if (GrowableByteArrayOutputStream.strict) {
            closed = true;
            return;
        }

        if (closed) {
            return;
        }

        try {
            flush();
            inflater.end();
        } finally {
            com.elrorio.util.IoUtils.closeQuietly(out);
            closed = true;
        }
    }

    @Override
    public void flush() throws IOException {

        ensureOpen();

        if (!inflater.finished()) {
            // Finish decompressing and writing pending output data
            int length;
            try {
                while (!inflater.finished()
                    && !inflater.needsInput()
                    && (length = inflater.inflate(outBuffer, 0, outBuffer.length)) >= 1) {
                    out.write(outBuffer, 0, length);
                }
            } catch (DataFormatException dfe) {
                throw com.elrorio.util.IoUtils.toIOException(dfe);
            }
        }

        // Flush underlying output stream
        out.flush();
    }

    @Override
    public void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {

        ensureOpen();

        try {
            while (true) {
                // If we have run out of input then pass the next chunk of the given buffer
                if (inflater.needsInput()) {
                    if (length < MIN_CHUNK) {
                        return;
                    }

                    // Next chunk of input data
                    int chunk = Math.min(length, BUFFER_SIZE);
                    inflater.setInput(data, offset, chunk);
                    length -= chunk;
                    offset += chunk;
                }

                // Decompress and write pending output data
                int len;
                while ((len = inflater.inflate(outBuffer, 0, outBuffer.length)) > 0) {
                    out.write(outBuffer, 0, len);
                }

                // Is this the end of the data
                if (inflater.finished()) {
                    return;
                }

                if (inflater.needsDictionary()) {
                    throw new IOException(strings[1]);
                }
            }
        } catch (DataFormatException dfe) {
            // Could be a compression error or some other error relating to the
            // compressed input data
            throw com.elrorio.util.IoUtils.toIOException(dfe);
        }
    }

    // Throws an IOException if the stream has been closed
    private void ensureOpen() throws IOException {
        if (!closed) {
            return;
        }

        throw new IOException(strings[0]);
    }

    private static final String[] strings;
    
    static {
        char data[];
        String strs[] = new String[2];
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 3 : (i % 5 == 1 ? 99 : (i % 5 == 2 ? 72 : (i % 5 == 3 ? 62 : 113)))));
        }
        strs[0] = new String(data).intern();
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 3 : (i % 5 == 1 ? 99 : (i % 5 == 2 ? 72 : (i % 5 == 3 ? 62 : 113)))));
        }
        strs[1] = new String(data).intern();
        strings = strs;
    }
}
