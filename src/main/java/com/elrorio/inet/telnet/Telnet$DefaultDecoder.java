/*
 * Decodes each received byte on its own, using the client's character set when one is named and
 * the platform default otherwise; it never reads further bytes from the stream.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$DefaultDecoder extends Telnet$ByteDecoder {

    final Telnet telnet;

    public Telnet$DefaultDecoder(Telnet tClient) {
        super(tClient);
        telnet = tClient;
    }

    @Override
    public String getDecodedString(byte[] bytes, InputStream is) {
        try {
            String csName = telnet.getCharacterSet();
            return (csName != null) ? new String(bytes, csName) : new String(bytes);
        }
        catch (Exception e) {
            return new String(bytes);
        }
    }
}
