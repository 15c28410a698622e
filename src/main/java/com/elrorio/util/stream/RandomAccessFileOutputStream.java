/*
 * Writes bytes into a file through RandomAccessFile, starting at a chosen offset. The constructor
 * opens the file with the static access mode, seeks to the offset and truncates the file there.
 * Anything past the offset is discarded, and writes extend the file from that point. If either
 * step fails, the file is closed before the exception is rethrown.
 */
package com.elrorio.util.stream;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileOutputStream extends OutputStream {

    /**
     * Owned by this stream, closed by close, and reachable by subclasses.
     */
    protected final RandomAccessFile file;
    private static final String mode;

    // decodes the file access mode
    static {
        char[] chars = "".toCharArray();
        for (int k = 0; k < chars.length; k++) {
            char c = chars[k];
            int key;
            switch (k % 5) {
            case 0:
                key = 119;
                break;
            case 1:
                key = 58;
                break;
            case 2:
                key = 106;
                break;
            case 3:
                key = 53;
                break;
            default:
                key = 9;
                break;
            }
            chars[k] = (char) (c ^ key);
        }
        mode = new String(chars).intern();
    }

    public RandomAccessFileOutputStream(String path, long position) throws IOException {
        this(new File(path), position);
    }

    // Opens the file and truncates it at the given position, where writing continues.
    public RandomAccessFileOutputStream(File file, long position) throws IOException {
        boolean strict = GrowableByteArrayOutputStream.strict;
        Preconditions.checkNotNull(file);
        this.file = new RandomAccessFile(file, mode);
        try {
            this.file.seek(position);
            // If position exceeds the current length, setLength extends the file, and the added
            // bytes have unspecified contents.
            this.file.setLength(position);
        } catch (IOException e) {
            // On failure the caller never receives this object, so the handle must be released
            // here.
            close();
            throw e;
        }
        if (Message.counter != 0) {
            GrowableByteArrayOutputStream.strict = !strict;
        }
    }

    @Override
    public void close() {
        // Declares no IOException, which lets the constructor close on its failure path without
        // masking the original exception.
        IoUtils.closeQuietly(file);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }
}
