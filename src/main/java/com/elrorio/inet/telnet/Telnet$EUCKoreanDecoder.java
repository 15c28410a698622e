/*
 * Decodes one received character whose lead byte may need a partner: a lead byte from 0xA1 to 0xFE
 * pulls one more byte from the stream through getBytes, and the pair is decoded together with the
 * class's fixed charset name.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$EUCKoreanDecoder extends Telnet$ByteDecoder {

    final Telnet telnet;
    private static final String charset;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charset = new String(chars).intern();
    }

    public Telnet$EUCKoreanDecoder(Telnet tClient) {
        super(tClient);
        telnet = tClient;
    }

    @Override
    public String getDecodedString(byte[] bytes, InputStream is) {
        try {
            byte[] b = null;
            // Masking with 0xff turns the signed byte into 0 to 255, so a lead byte 0xB0 is 176
            // rather than -80 and passes the range test, while 0x41 is decoded alone.
            int val = bytes[0] & 0x00ff;
            if ((val >= 0x00a1) && (val <= 0x00fe))
                b = getBytes(1, is);
            if (b == null)
                return new String(bytes, charset);
            // getBytes left index 0 free, so placing the lead byte there gives the whole pair; at
            // end of stream the array holds only the lead byte.
            b[0] = bytes[0];
            return new String(b, charset);
        }
        catch (Exception e) {
            return new String(bytes);
        }
    }
}
