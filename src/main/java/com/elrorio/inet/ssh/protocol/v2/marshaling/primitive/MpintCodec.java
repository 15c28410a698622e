package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The SSH "mpint": two's complement, most significant byte first, in a string; zero is the
 * empty string and a positive number whose high bit is set gets a leading zero byte (RFC 4251 section 5).
 */
public final class MpintCodec {

    public static BigInteger readValue(InputStream stream) throws IOException {
        byte[] bytes = StringCodec.readValue(stream);
        return bytes.length == 0 ? BigInteger.ZERO : new BigInteger(bytes);
    }

    public static void writeValue(BigInteger value, OutputStream stream) throws IOException {
        StringCodec.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), stream);
    }

    private MpintCodec() {}
}
