package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes an instance of <code>Properties</code> to and from a stream.
 *
 * @see Properties
 */
public class PropertiesSerializer implements Codec<Properties> {

    /**
     * Reads an instance of <code>Properties</code> from the given stream.
     *
     * @param in input stream to read properties from
     * @return properties loaded from the given stream
     * @throws IOException if an I/O error occurs
     */
    public static Properties load(InputStream in) throws IOException {
        Properties props = new Properties();
        props.load(in);
        return props;
    }

    /**
     * Writes an instance of <code>Properties</code> to the given stream.
     *
     * @param props properties to write
     * @param out output stream to write properties to
     * @throws IOException if an I/O error occurs
     */
    public static void store(Properties props, OutputStream out) throws IOException {
        props.store(out, "");
    }

    /**
     * Constructs a new instance of <code>PropertiesSerializer</code>.
     */
    public PropertiesSerializer() {}

    /**
     * Reads an instance of <code>Properties</code> from the given stream.
     *
     * @param in input stream to read properties from
     * @return properties loaded from the given stream
     * @throws IOException if an I/O error occurs
     */
    @Override
    public Properties read(InputStream in) throws IOException {
        return load(in);
    }

    /**
     * Writes an instance of <code>Properties</code> to the given stream.
     *
     * @param props properties to write
     * @param out output stream to write properties to
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void write(Properties props, OutputStream out) throws IOException {
        store(props, out);
    }

}
