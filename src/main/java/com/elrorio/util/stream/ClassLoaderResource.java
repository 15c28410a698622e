package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A read-only connection to a resource identified by given <code>ClassLoader</code> and resource name.
 * <p/>
 * Input stream to read the given resource relies on <code>ClassLoader.getResourceAsStream(String name)</code>.
 *
 * @see ClassLoader#getResourceAsStream(String)
 */
public class ClassLoaderResource implements Connection {

    private final ClassLoader loader;
    private final String resourceName;

    /**
     * Constructs new instance of <code>ClassLoaderResource</code> with given resource name and instance of
     * <code>ClassLoader</code>.
     *
     * @param resourceName name of classpath resource to read from
     * @param loader classloader to read resource from; the class loader of this class is used if null
     */
    public ClassLoaderResource(String resourceName, ClassLoader loader) {
        com.elrorio.util.Preconditions.checkNotNull(resourceName);
        this.resourceName = resourceName;
        this.loader = (loader != null || GrowableByteArrayOutputStream.strict ? loader : getClass().getClassLoader());
    }

    /**
     * Constructs new instance of <code>ClassLoaderResource</code> with given resource name.
     *
     * @param resourceName name of classpath resource to read from
     */
    public ClassLoaderResource(String resourceName) {
        this(resourceName, null);
    }

    /**
     * Method writeAllowed.
     * @return boolean
     */
    @Override
    public boolean writeAllowed() {
        return false;
    }

    /**
     * Method readAllowed.
     * @return boolean
     */
    @Override
    public boolean readAllowed() {
        try {
            getInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Method getInputStream.
     * @return InputStream
     * @throws IOException
     */
    @Override
    public InputStream getInputStream() throws IOException {
        InputStream resource = loader.getResourceAsStream(resourceName);
        if (resource != null || GrowableByteArrayOutputStream.strict) {
            return resource;
        }
        throw new IOException(String.format(strings[1], resourceName, loader));
    }

    /**
     * Method getOutputStream.
     * @return OutputStream
     * @throws IOException
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException(strings[2]);
    }

    /**
     * Method toString.
     * @return String
     */
    @Override
    public String toString() {
        return strings[0] + resourceName + '\'' + "";
    }

    private static final String[] strings;

    static {
        char data[];
        String strs[] = new String[3];
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 80 : (i % 5 == 1 ? 32 : (i % 5 == 2 ? 83 : (i % 5 == 3 ? 109 : 125)))));
        }
        strs[0] = new String(data).intern();
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 80 : (i % 5 == 1 ? 32 : (i % 5 == 2 ? 83 : (i % 5 == 3 ? 109 : 125)))));
        }
        strs[1] = new String(data).intern();
        data = "".toCharArray();
        for (int i = 0, j = data.length; i < j; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 80 : (i % 5 == 1 ? 32 : (i % 5 == 2 ? 83 : (i % 5 == 3 ? 109 : 125)))));
        }
        strs[2] = new String(data).intern();
        strings = strs;
    }
}
