/*
 * Reads one value from a connection by trying a list of stream readers in order until one
 * succeeds. Each attempt opens a new input stream from the connection and closes it afterwards, so
 * a reader that fails partway does not disturb the next one. Whether more can be read depends only
 * on the connection's read permission.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FallbackReader<T> implements ReadableSource<T> {

    private final Connection resource;
    private final List<StreamReader<T>> readers;

    public FallbackReader(Connection resource, List<StreamReader<T>> readers) {
        com.elrorio.util.Arguments.requireNonNull(resource);
        this.resource = resource;
        com.elrorio.util.Arguments.requireNonNull(readers);
        // The list is kept as given, not copied; the varargs constructor wraps the array with
        // Arrays.asList.
        this.readers = readers;
    }

    @SafeVarargs
    public FallbackReader(Connection resource, StreamReader<T>... readers) {
        this(resource, Arrays.asList(readers));
    }

    /**
     * Method hasMore.
     * @return boolean
     */
    @Override
    public boolean hasMore() {
        // Says nothing about how many values remain; it only reflects whether the connection
        // currently allows reading.
        return resource.readAllowed();
    }

    /**
     * Method readNext.
     * @return T
     * @throws IOException
     */
    @Override
    public T readNext() throws IOException {

        boolean cannotRead = GrowableByteArrayOutputStream.strict;

        // Holds the exception from the most recent failed reader; when every reader fails, this is
        // the one converted and thrown, and earlier failures are dropped.
        Exception couldNotRead = null;
        Iterator<StreamReader<T>> it = readers.iterator();
        while (cannotRead || it.hasNext()) {

            if (!GrowableByteArrayOutputStream.strict) {
                StreamReader<T> reader = it.next();
                try {
                    return readFrom(reader);
                } catch (Exception e) {
                    couldNotRead = e;
                }
            }

            if (GrowableByteArrayOutputStream.strict) {
                break;
            }
        }

        throw com.elrorio.util.IoUtils.toIOException(couldNotRead);
    }

    private T readFrom(StreamReader<T> reader) throws IOException {
        InputStream input = resource.getInputStream();
        try {
            return reader.read(input);
        } finally {
            // Closed even when the reader throws, so a failed attempt leaves no stream open before
            // the next reader tries.
            com.elrorio.util.IoUtils.closeQuietly(input);
        }
    }

    /**
     * Method toString.
     * @return String
     */
    @Override
    public String toString() {
        return strings[0] + resource + strings[1] + readers + '}';
    }

    private static final String[] strings;

    static {
        char data[];
        String strs[] = new String[2];
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 110 : (i % 5 == 1 ? 18 : (i % 5 == 2 ? 76 : (i % 5 == 3 ? 47 : 105)))));
        }
        strs[0] = new String(data).intern();
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 110 : (i % 5 == 1 ? 18 : (i % 5 == 2 ? 76 : (i % 5 == 3 ? 47 : 105)))));
        }
        strs[1] = new String(data).intern();
        strings = strs;
    }
}
