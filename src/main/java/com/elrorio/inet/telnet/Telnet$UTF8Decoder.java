/*
 * Decodes one received character from its lead byte: the lead byte's high bits set how many more
 * bytes to pull from the stream through getBytes, and the lead plus those bytes are decoded
 * together with the class's fixed charset name.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$UTF8Decoder extends Telnet$ByteDecoder {

    final Telnet telnet;
    private static final String charset;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charset = new String(chars).intern();
    }

    public Telnet$UTF8Decoder(Telnet tClient) {
        super(tClient);
        telnet = tClient;
    }

    @Override
    public String getDecodedString(byte[] bytes, InputStream is) {
        try {
            byte[] b = null;
            // The widest mask is tested first because a byte matching 0xF0 also matches 0xE0 and
            // 0xC0: 0xF0 reads 3 more bytes, 0xE3 reads 2, 0xC3 reads 1, and 0x41 or any byte from
            // 0x80 to 0xBF reads none and is decoded alone.
            if ((bytes[0] & 0x00f0) == 0x00f0)
                b = getBytes(3, is);
            else if ((bytes[0] & 0x00e0) == 0x00e0)
                b = getBytes(2, is);
            else if ((bytes[0] & 0x00c0) == 0x00c0)
                b = getBytes(1, is);
            if (b == null)
                return new String(bytes, charset);
            // Index 0 was left free by getBytes, so the lead byte goes there; near end of stream
            // the array is shorter and holds only the bytes read.
            b[0] = bytes[0];
            return new String(b, charset);
        }
        catch (Exception e) {
            return new String(bytes);
        }
    }
}
