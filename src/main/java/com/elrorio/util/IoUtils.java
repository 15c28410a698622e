package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channel;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IoUtils {

    /**
     * Won't throw an exception if an input stream cannot be closed.
     *
     * @param stream a stream to close
     */
    public static void closeQuietly(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Throwable error) {
            logError(lookupStrings[3], error);
        }
    }

    /**
     * Won't throw an exception if an output stream cannot be closed.
     *
     * @param stream a stream to close
     */
    public static void closeQuietly(OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Throwable error) {
            logError(lookupStrings[3], error);
        }
    }

    /**
     * Won't throw an exception if a reader cannot be closed.
     *
     * @param reader a reader to close
     */
    public static void closeQuietly(Reader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Throwable error) {
            logError(lookupStrings[7], error);
        }
    }

    /**
     * Won't throw an exception if a writer cannot be closed.
     *
     * @param writer a writer to close
     */
    public static void closeQuietly(Writer writer) {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Throwable error) {
            logError(lookupStrings[8], error);
        }
    }

    /**
     * Won't throw an exception if a socket cannot be closed.
     *
     * @param socket a socket to close
     */
    public static void closeQuietly(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable error) {
            logError(lookupStrings[6], error);
        }
    }

    /**
     * Won't throw an exception if a server socket cannot be closed.
     *
     * @param socket a socket to close
     */
    public static void closeQuietly(ServerSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable error) {
            logError(lookupStrings[6], error);
        }
    }

    /**
     * Won't throw an exception if a random access file cannot be closed.
     *
     * @param file a file to close
     */
    public static void closeQuietly(RandomAccessFile file) {
        try {
            if (file != null) {
                file.close();
            }
        } catch (Throwable error) {
            logError(lookupStrings[2], error);
        }
    }

    /**
     * Won't throw an exception if a channel cannot be closed.
     *
     * @param channel a channel to close
     */
    public static void closeQuietly(Channel channel) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (Throwable error) {
            logError(lookupStrings[9], error);
        }
    }

    /**
     * Won't throw an exception if a releasable cannot be released.
     *
     * @param releasable a releasable to release
     */
    public static void closeQuietly(Releasable releasable) {
        try {
            if (releasable != null) {
                releasable.release();
            }
        } catch (Throwable error) {
            logError(lookupStrings[5], error);
        }
    }

    /**
     * Read an unsigned byte from input stream.
     *
     * @param stream an input stream
     * @return an unsigned value
     * @throws IOException if error occurs
     */
    public static int readUnsignedByte(InputStream stream) throws IOException {
        int value = stream.read();
        if (value == -1) {
            throw new EOFException();
        }
        return value & 0xFF;
    }

    /**
     * Read fully into byte array.
     *
     * @param buffer a byte array to fill
     * @param stream an input stream
     * @return read bytes
     * @throws IOException if error occurs
     */
    public static byte[] readFully(byte[] buffer, InputStream stream) throws IOException {
        return readFully(buffer, 0, buffer.length, stream);
    }

    /**
     * Read fully into byte array. The end of stream will cause exception.
     *
     * @param buffer a byte array
     * @param offset start offset
     * @param length number of bytes to read
     * @param stream an input stream
     * @return read bytes
     * @throws IOException if error occurs
     */
    public static byte[] readFully(byte[] buffer, int offset, int length, InputStream stream) throws IOException {
        Preconditions.checkRange(buffer, offset, length);
        while (length > 0) {
            int read = stream.read(buffer, offset, length);
            if (read == -1) {
                throw new EOFException();
            }

            offset += read;
            length -= read;
        }
        return buffer;
    }

    /**
     * Appends bytes read from the input stream to a buffer
     *
     * @param buffer a buffer to fill with bytes
     * @param length a number of bytes to read to buffer
     * @param stream an input stream to read from
     * @throws IOException if error occurs
     */
    public static void appendBytes(ByteBuilder buffer, int length, InputStream stream) throws IOException {
        if (buffer.remaining() < length) {
            buffer.reserve(length);
        }
        readFully(buffer.array(), buffer.length(), length, stream);
        buffer.setLength(buffer.length() + length);
    }

    /**
     * Read bytes from stream until a specified boundary found.
     *
     * @param stream   input stream to read from
     * @param boundary boundary to look for
     * @param inclusive true means boundary will be included into result
     * @return read bytes or null if the stream was already at its end
     * @throws IOException if IO error occurs
     */
    public static byte[] readUntil(InputStream stream, byte[] boundary, boolean inclusive) throws IOException {
        ByteBuilder buffer = new ByteBuilder(64);
        if (readUntil(stream, buffer, boundary, inclusive, Integer.MAX_VALUE) != -1) {
            return buffer.toByteArray();
        }
        return null;
    }

    /**
     * Read bytes from input stream until a specified boundary is found. Boundary itself is included into result
     * only if inclusive is true.
     *
     * @param stream    input stream to read from
     * @param buffer    buffer to store result in
     * @param boundary  boundary to look for
     * @param inclusive true means boundary will be included into result
     * @return number of read bytes or -1 if the stream was already at its end
     * @throws IOException if IO error occurs
     */
    public static int readUntil(InputStream stream, ByteBuilder buffer, byte[] boundary, boolean inclusive) throws IOException {
        return readUntil(stream, buffer, boundary, inclusive, Integer.MAX_VALUE);
    }

    /**
     * Read bytes from input stream until a specified boundary is found or limit is reached. Boundary itself is
     * included into result only if inclusive is true.
     *
     * @param stream    input stream to read from
     * @param buffer    buffer to store result in
     * @param boundary  boundary to look for
     * @param inclusive true means boundary will be included into result
     * @param limit     read bytes count limit
     * @return number of read bytes or -1 if the stream was already at its end
     * @throws IOException if IO error occurs
     */
    public static int readUntil(InputStream stream, ByteBuilder buffer, byte[] boundary, boolean inclusive, int limit) throws IOException {
        Preconditions.checkLowerBound(boundary.length, 0L, lookupStrings[0]);
        Preconditions.checkLowerBound(limit, 0L, lookupStrings[1]);

        int leadByte = -1;
        int totalBytesRead = 0;

        do {
            leadByte = stream.read();
            if (leadByte == -1) {
                break;
            }
            totalBytesRead++;
            buffer.append((byte) leadByte);

            int matchFound = 0;
            int count = 0;
            while (leadByte != -1 && (leadByte & 0xFF) == (boundary[count] & 0xFF)) {
                count++;
                if (count == boundary.length) {
                    matchFound = 1;
                    break;
                }
                leadByte = stream.read();
                if (leadByte == -1) {
                    break;
                }
                totalBytesRead++;
                buffer.append((byte) leadByte);
                // on a mismatch, fall back to the longest matched tail that is again a start of the boundary
                int matched = count;
                while (count > 0 && ((leadByte & 0xFF) != (boundary[count] & 0xFF) || !Arrays.equals(boundary, 0, count, boundary, matched - count, matched))) {
                    count--;
                }
            }

            if (matchFound != 0) {
                break;
            }

        } while (leadByte != -1 && totalBytesRead < limit);

        if (totalBytesRead > 0 && !inclusive && buffer.endsWith(boundary)) {
            buffer.truncate(buffer.length() - boundary.length);
            totalBytesRead -= boundary.length;
        }

        return totalBytesRead > 0 || leadByte != -1 ? totalBytesRead : -1;
    }

    /**
     * Read characters from reader until a specified boundary is found. Boundary itself is included into result
     * only if inclusive is true.
     *
     * @param stream    reader to read from
     * @param buffer    string buffer to store result in
     * @param boundary  boundary to look for
     * @param inclusive true means boundary will be included into result
     * @return number of read characters or -1 if the reader was already at its end
     * @throws IOException if IO error occurs
     */
    public static int readUntil(Reader stream, StringBuffer buffer, String boundary, boolean inclusive) throws IOException {
        return readUntil(stream, buffer, boundary, inclusive, Integer.MAX_VALUE);
    }

    /**
     * Read characters from reader until a specified boundary is found or limit is reached. Boundary itself is
     * included into result only if inclusive is true.
     *
     * @param stream    reader to read from
     * @param buffer    string buffer to store result in
     * @param boundary  boundary to look for
     * @param inclusive true means boundary will be included into result
     * @param limit     read characters count limit
     * @return number of read characters or -1 if the reader was already at its end
     * @throws IOException if IO error occurs
     */
    public static int readUntil(Reader stream, StringBuffer buffer, String boundary, boolean inclusive, int limit) throws IOException {
        Preconditions.checkLowerBound(boundary.length(), 0L, lookupStrings[11]);
        Preconditions.checkLowerBound(limit, 0L, lookupStrings[10]);

        int c = -1;
        int totalCharsRead = 0;

        do {
            c = stream.read();
            if (c == -1) {
                break;
            }
            totalCharsRead++;
            buffer.append((char) c);

            int matchFound = 0;
            int count = 0;
            while (c != -1 && c == boundary.charAt(count)) {
                count++;
                if (count == boundary.length()) {
                    matchFound = 1;
                    break;
                }
                c = stream.read();
                if (c == -1) {
                    break;
                }
                totalCharsRead++;
                buffer.append((char) c);
                // on a mismatch, fall back to the longest matched tail that is again a start of the boundary
                int matched = count;
                while (count > 0 && (c != boundary.charAt(count) || !boundary.regionMatches(0, boundary, matched - count, count))) {
                    count--;
                }
            }

            if (matchFound != 0) {
                break;
            }

        } while (c != -1 && totalCharsRead < limit);

        if (totalCharsRead > 0 && !inclusive && buffer.toString().endsWith(boundary)) {
            buffer.delete(buffer.length() - boundary.length(), buffer.length());
            totalCharsRead -= boundary.length();
        }

        return totalCharsRead > 0 || c != -1 ? totalCharsRead : -1;
    }

    /**
     * Read all bytes left in the input stream; the stream stays open.
     */
    public static byte[] readAll(InputStream stream) throws IOException {
        return stream.readAllBytes();
    }

    /**
     * Read all bytes from input stream and close the stream.
     *
     * @param stream an input stream
     * @return content bytes
     * @throws IOException if error occurs
     */
    public static byte[] readAllBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            copy(stream, output);
            return output.toByteArray();
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * @param file a file
     * @return file bytes
     * @throws FileNotFoundException if file not found
     */
    public static byte[] readFileBytes(File file) throws IOException {
        return readAllBytes(new FileInputStream(file));
    }

    /**
     * Read all characters from reader and close the reader.
     *
     * @param reader an input reader
     * @return read characters
     * @throws IOException if error occurs
     */
    public static String readAllText(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        try {
            copy(reader, writer);
            return writer.toString();
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * @param file a file
     * @return file text content
     * @throws UnsupportedEncodingException if the named charset is not supported
     * @throws FileNotFoundException        if file not found
     */
    public static String readFileText(File file, String encoding) throws IOException {
        return readAllText(new InputStreamReader(new FileInputStream(file), encoding));
    }

    /**
     * Write a byte array to output stream and close it.
     *
     * @param bytes  content bytes
     * @param stream an output stream
     * @throws IOException if error occurs
     */
    public static void writeFully(byte[] bytes, OutputStream stream) throws IOException {
        try {
            stream.write(bytes);
            stream.close();
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * @param bytes bytes to write
     * @param file  a file
     * @throws FileNotFoundException if file not found
     */
    public static void writeFileBytes(byte[] bytes, File file) throws IOException {
        writeFully(bytes, new FileOutputStream(file));
    }

    /**
     * Write a string to output writer and close it.
     *
     * @param text   content text
     * @param writer an output writer
     * @throws IOException if error occurs
     */
    public static void writeFully(String text, Writer writer) throws IOException {
        try {
            writer.write(text);
            writer.close();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * @param text     text to write
     * @param file     a file
     * @param encoding text
     * @throws UnsupportedEncodingException if the named charset is not supported
     * @throws FileNotFoundException        if file not found
     */
    public static void writeFileText(String text, File file, String encoding) throws IOException {
        writeFully(text, new OutputStreamWriter(new FileOutputStream(file), encoding));
    }

    /**
     * Store properties into file.
     *
     * @param props    properties to store
     * @param comments optional comment
     * @param file     file to save to
     * @throws IOException if error occurs
     */
    public static void storeProperties(Properties props, String comments, File file) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);
        try {
            props.store(stream, comments);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Load properties from file.
     *
     * @param file file to load from
     * @return a properties object
     * @throws IOException if error occurs
     */
    public static Properties loadProperties(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        Properties props = new Properties();
        try {
            props.load(stream);
            return props;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Load properties from file.
     *
     * @param file a path of properties file
     * @return a loaded properties
     * @throws IOException if error occurs
     */
    public static Properties loadProperties(String file) throws IOException {
        return loadProperties(new File(file));
    }

    /**
     * Load resource into properties.
     *
     * @param context a class to use class loader from
     * @param file    a name or properties file
     * @return a loaded properties
     * @throws IOException if error occurs
     */
    public static Properties loadResourceProperties(Class context, String file) throws IOException {
        InputStream stream = context.getResourceAsStream(file);
        Properties props = new Properties();
        try {
            props.load(stream);
            return props;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Copies everything from one stream to another.
     *
     * @param from data source
     * @param to   data sink
     * @return number of bytes copied
     * @throws IOException if io error occurs
     */
    public static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buffer = new byte[32];
        int count = -1;
        long total = 0;
        while ((count = from.read(buffer)) != -1) {
            to.write(buffer, 0, count);
            total += count;
        }
        return total;
    }

    /**
     * Copies everything from one stream to another.
     *
     * @param from data source
     * @param to   data sink
     * @return number of characters copied
     * @throws IOException if io error occurs
     */
    public static long copy(Reader from, Writer to) throws IOException {
        char[] buffer = new char[32];
        int count = -1;
        long total = 0;
        while ((count = from.read(buffer)) != -1) {
            to.write(buffer, 0, count);
            total += count;
        }
        return total;
    }

    /**
     * Copy data between line-oriented streams.
     *
     * @param from data source
     * @param to   data sink
     * @throws IOException if io error occurs
     */
    public static void copyLines(BufferedReader from, BufferedWriter to) throws IOException {
        String line = null;
        while ((line = from.readLine()) != null) {
            to.write(line);
            to.newLine();
        }
        to.flush();
    }

    /**
     * Converts arbitrary error to IO error.
     *
     * @param error an exception
     * @return IOException instance
     */
    public static IOException toIOException(Throwable error) {
        if (!(error instanceof IOException)) {
            IOException io = new IOException(error.getMessage());
            io.initCause(error);
            return io;
        }

        return (IOException) error;
    }

    private static void logError(String message, Throwable error) {
        Logger.getLogger(lookupStrings[4])
                .log(Level.WARNING, message, error);
    }

    private IoUtils() {
    }

    private static final String[] lookupStrings;

    static {
        String[] L = new String[12];
        char[] chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[2] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[3] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[4] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[5] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[6] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[7] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[8] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[9] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[10] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0, size = chars.length; i < size; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 4;
                    break;
                case 1:
                    c ^= 26;
                    break;
                case 2:
                    c ^= 124;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 55;
                    break;
            }
            chars[i] = c;
        }
        L[11] = new String(chars).intern();
        lookupStrings = L;
    }
}
