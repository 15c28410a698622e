/*
 * Connection backed by one file: the permission checks ask the file system whether the file can be
 * read or written, and each stream getter opens a new stream on it, so every getOutputStream call
 * truncates the file and writes it from the start. The caller owns each returned stream and must
 * close it.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Checks;
import com.elrorio.util.PublicApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@PublicApi
public class FileSource implements Connection {
    protected final File file;
    /**
     * Text placed before the file in toString, built once by the static block below.
     */
    private static final String prefix;

    // the prefix is stored XOR-encoded
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }

    public FileSource(File file) {
        Checks.notNull(file);
        this.file = file;
    }

    public FileSource(String pathname) {
        this(new File(pathname));
    }

    /**
     * File.canWrite is false for a file that does not exist yet, even though getOutputStream would
     * create it.
     */
    public boolean writeAllowed() {
        return file.canWrite();
    }

    public boolean readAllowed() {
        return file.canRead();
    }

    public InputStream getInputStream()
            throws IOException
    {
        return new FileInputStream(file);
    }

    public OutputStream getOutputStream()
            throws IOException
    {
        return new FileOutputStream(file);
    }

    public File getFile() {
        return file;
    }

    @Override public String toString() {
        return prefix + file + "";
    }
}
