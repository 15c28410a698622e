package com.elrorio.util.stream;

/**
 * A copy of a range of bytes that a {@link QueuedPipe} hands from its writer to its reader.
 */
class Chunk {

    private final byte[] data;
    private int position;

    /**
     * Copies the given range, so that the caller may reuse its buffer.
     */
    Chunk(byte[] buffer, int off, int len) {
        this.data = new byte[len];
        System.arraycopy(buffer, off, data, 0, len);
    }

    /**
     * Copies up to len of the bytes not read yet and returns their count.
     */
    int read(byte[] buffer, int off, int len) {
        int count = Math.min(len, data.length - position);
        System.arraycopy(data, position, buffer, off, count);
        position += count;
        return count;
    }

    boolean isExhausted() {
        return position >= data.length;
    }
}
