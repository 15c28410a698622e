/*
 * Runs as a receive loop: it reads the stream one byte at a time, hands that byte and the stream
 * to a decoder, and passes each decoded string to the client's fireDataReceived. The decoder is
 * chosen once, in the constructor, from the client's character set, and may read more bytes itself
 * for a multibyte character. When the loop stops, the client is disconnected.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

public class Telnet$TelnetReader implements Runnable {

    InputStream input;

    final Telnet telnet;

    private Telnet$ByteDecoder decoder;

    /**
     * Names matched in the constructor: entries 0 and 2 select Telnet$UTF8Decoder, entry 1 selects
     * Telnet$EUCKoreanDecoder.
     */
    private static final String[] charsetNames;

    static {
        String[] names = { "", "", "" };
        for (int n = 0; n < names.length; n++) {
            char[] chars = names[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 16;
                        break;
                    case 3:
                        key = 27;
                        break;
                    default:
                        key = 63;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            names[n] = new String(chars).intern();
        }
        charsetNames = names;
    }


    /**
     * Picks a decoder matching the client's character set.
     *
     * @param dataIs java.io.InputStream
     */
    public Telnet$TelnetReader(Telnet tClient, InputStream dataIs) {
        super();
        telnet = tClient;
        input = null;
        decoder = null;
        input = dataIs;
        String charset = telnet.getCharacterSet();
        if (charset == null) {
            decoder = new Telnet$DefaultDecoder(telnet);
            return;
        }
        // Trimming and lowercasing first lets a name with other case or surrounding spaces still
        // match; a null name, or one matching no entry, gets the default decoder.
        charset = charset.trim().toLowerCase();
        if (charset.equals(charsetNames[2]) || charset.equals(charsetNames[0])) {
            decoder = new Telnet$UTF8Decoder(telnet);
            return;
        }
        if (charset.equals(charsetNames[1])) {
            decoder = new Telnet$EUCKoreanDecoder(telnet);
            return;
        }
        decoder = new Telnet$DefaultDecoder(telnet);
    }

    public void run() {
        byte[] bytes = new byte[1];
        try {
            int read;
            while (true) {
                // A read of 0 bytes is treated like end of stream, so either ends the loop.
                if (((read = input.read(bytes)) == -1) || (read == 0))
                    break;
                telnet.fireDataReceived(decoder.getDecodedString(bytes, input));
            }
        }
        catch (IOException e) {
            // connection lost; disconnected below
        }
        finally {
            // Runs after end of stream, after an IOException and after any exception escaping the
            // loop, so the client is disconnected however the loop stops.
            telnet.disconnect();
        }
    }
}
