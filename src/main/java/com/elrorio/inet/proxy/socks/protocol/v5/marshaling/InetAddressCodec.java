/*
 * Static helpers that put an address on the wire as a type byte followed by its value, and read
 * one back. Writing emits the IPv4 form (type 1, four bytes) or the IPv6 form (type 4, sixteen
 * bytes). Reading also accepts type 3, a string read with domainCharset and resolved through
 * InetAddress.getByName, which may perform a name lookup. The two strings used by reading are set
 * once in the static initializer, which runs before any method can be called.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.util.stream.binary.ByteCodec;
import com.elrorio.util.stream.binary.StringCodec;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class InetAddressCodec {

    private static final int IPV4_TYPE = 1;
    private static final int DOMAIN_TYPE = 3;
    private static final int IPV6_TYPE = 4;

    private final static String domainCharset;
    private static final String unsupportedTypeMessage;

    public static void writeValue(InetAddress address, OutputStream stream) throws IOException {
        if (address instanceof Inet4Address) {
            ByteCodec.write((byte) IPV4_TYPE, stream);
            stream.write(address.getAddress());
        } else if (address instanceof Inet6Address) {
            ByteCodec.write((byte) IPV6_TYPE, stream);
            stream.write(address.getAddress());
        }
    }

    public static InetAddress readValue(InputStream stream) throws IOException {
        int type = ByteCodec.read(stream) & 0xff;
        byte[] address;
        switch (type) {
            case IPV4_TYPE:
                // The array size sets how many bytes are taken for the address: 4 here and 16 for
                // IPv6, the two lengths getByAddress accepts.
                address = IoUtils.readFully(new byte[4], stream);
                return Inet4Address.getByAddress(address);
            case IPV6_TYPE:
                address = IoUtils.readFully(new byte[16], stream);
                return Inet6Address.getByAddress(address);
            case DOMAIN_TYPE:
                String domain = StringCodec.read(domainCharset, stream);
                return InetAddress.getByName(domain);
            default:
                // Any other type byte, for example 2, ends the read with an IOException carrying
                // that number; the stream is left just past the type byte.
                throw new IOException(unsupportedTypeMessage + type);
        }
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private InetAddressCodec() {
    }

    static {
        unsupportedTypeMessage = decode("");
        domainCharset = decode("");
    }

    // XOR-decodes an embedded string with a repeating 5-value key
    private static String decode(String encoded) {
        // Each char is combined with the key chosen by its position modulo 5, so positions 0 and 5
        // share a key; interning lets equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
