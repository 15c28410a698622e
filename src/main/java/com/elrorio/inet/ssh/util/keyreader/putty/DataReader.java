/*
 * Reads length-prefixed fields from a byte stream. Each field is a four-byte big-endian length,
 * read with DataInputStream.readInt, followed by that many bytes. The reader keeps a single
 * position, so calls must follow the field order of the blob being parsed. readString and
 * readMpint both build on readStringAsByteArray.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {
    private static final String charsetName ;
    private static final String errorMessage ;

    static {
        errorMessage = decode("");
        charsetName = decode("");
    }

    // Removes the XOR mask from a stored string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private final DataInputStream dataStream;

    public DataReader(InputStream source) {
        Preconditions.checkNotNull(source);

        dataStream = new DataInputStream(source);
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // A negative length throws NegativeArraySizeException and a huge one can exhaust
            // memory, and both become IOException below. If fewer bytes remain than the length
            // says, readFully throws EOFException.
            byte[] data = new byte[dataStream.readInt()];
            dataStream.readFully(data);

            return data;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }

    }

    public String readString() throws IOException {
        // The field's bytes are turned into text with charsetName, and an unknown charset name
        // surfaces as UnsupportedEncodingException, an IOException.
        return new String(readStringAsByteArray(), charsetName);
    }

    public BigInteger readMpint() throws IOException {
        byte[] data = readStringAsByteArray();

        // BigInteger reads the bytes as big-endian two's complement, so 00 80 gives 128 and 80
        // alone gives -128. A zero-length field makes BigInteger throw NumberFormatException.
        return new BigInteger(data);
    }
}
