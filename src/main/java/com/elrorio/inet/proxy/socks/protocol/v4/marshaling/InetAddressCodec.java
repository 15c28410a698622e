/*
 * Static helpers that move an IPv4 address to and from a stream as exactly four raw bytes; the
 * private constructor prevents instances.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;

public class InetAddressCodec{

    public static void writeValue(Inet4Address address, OutputStream out)
            throws IOException{

        // The JDK's Inet4Address returns its four address bytes in network order, so exactly four
        // bytes are written.
        out.write(address.getAddress());
    }

    public static Inet4Address readValue(InputStream in)
            throws IOException{

        // The JDK's InetAddress.getByAddress returns an Inet4Address for a four-byte array, which
        // the cast relies on.
        return (Inet4Address)Inet4Address.getByAddress(IoUtils.readFully(new byte[4], in));
    }

    private InetAddressCodec(){
    }
}
