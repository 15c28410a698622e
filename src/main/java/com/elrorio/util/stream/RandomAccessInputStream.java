/*
 * Input stream over a RandomAccessFile positioned at a given offset; reads, skip and available all
 * work from the file pointer, so they stay consistent with each other.
 */
package com.elrorio.util.stream;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomAccessInputStream extends InputStream {
    protected final RandomAccessFile file;
    public RandomAccessInputStream(String filename, long offset) throws IOException {
        this(new File(filename), offset);
    }
    /**
     * If seeking fails the file is closed before the exception propagates, so a failed constructor
     * leaves no handle open.
     */
    public RandomAccessInputStream(File target, long offset) throws IOException {
        Preconditions.checkNotNull(target);
        file = new RandomAccessFile(target, "");
        try {
            file.seek(offset);
        } catch (IOException ioe) {
            close();
            throw ioe;
        }
    }
    /**
     * Bytes from the file pointer to the end of the file, capped at Integer.MAX_VALUE.
     */
    @Override public int available() throws IOException {
        return (int) Math.min(Integer.MAX_VALUE, file.length() - file.getFilePointer());
    }
    @Override public void close()  {
        IoUtils.closeQuietly(file);
    }
    /**
     * Clamps the request between 0 and the bytes left: with 50 left, skip(80) moves 50 and returns
     * 50, and skip(-5) returns 0.
     */
    @Override public long skip(long n) throws IOException {
        n = Math.min(Math.max(0L, n), file.length() - file.getFilePointer());
        file.seek(file.getFilePointer() + n);
        return n;
    }
    @Override public int read() throws IOException {
        return file.read();
    }
    @Override public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }
}
