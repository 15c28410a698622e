/*
 * Reads values from a byte stream wrapped in a DataInputStream. It supports unsigned single bytes,
 * variable-width length fields, and signed big integers made up of a length followed by that many
 * bytes. Running out of data surfaces as an IOException from DataInputStream.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {
    private final DataInputStream stream;

    private static final String invalidLengthMessage = decode("");

    public DataReader(InputStream inputStream) {
        Preconditions.checkNotNull(inputStream);
        stream = new DataInputStream(inputStream);
    }

    public int readByte() throws IOException {
        // Masking turns the signed byte into the range 0 to 255, so 0xFF gives 255 and not -1.
        return stream.readByte() & 255;
    }

    public BigInteger readBigInteger() throws IOException {
        int length = readLength();
        try {
            // A negative length fails here with NegativeArraySizeException, and a huge length may
            // fail with OutOfMemoryError; both are reported below as the same IOException.
            byte[] buf = new byte[length];
            stream.readFully(buf);
            // Bytes are read as big-endian two's complement. So 00 FF gives 255 and FF gives -1,
            // and a zero length makes BigInteger throw NumberFormatException.
            return new BigInteger(buf);
        } catch (NegativeArraySizeException e) {
            throw new IOException(invalidLengthMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(invalidLengthMessage);
        }
    }

    public int readLength() throws IOException {
        int counter = Record.counter;
        // With Record.counter at zero, a first byte below 128 is the length itself, while a higher
        // byte's low seven bits count the big-endian bytes that follow. For example, 0x82 0x01
        // 0x00 gives 256. Four following bytes whose first byte is 0x80 or more overflow to a
        // negative int.
        int length = readByte();
        int result = length & 128;
        if (counter == 0) {
            if (result != 0) {
                int value = 0;
                for (int i = length % 128; i > 0; --i) {
                    value = value << 8 | readByte();
                }
                length = value;
            }
            result = length;
        }
        return result;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
