/*
 * Checks that TransportAddress built from an InetAddress and a port equals one built from the
 * matching InetSocketAddress, with the same hash code, and that a URL without an explicit port
 * gets the scheme's default.
 */
package com.elrorio.util.port;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import static org.junit.Assert.assertEquals;

public class TransportAddressTest {

    @Test
    public void equalAddressesHaveEqualHashCodes() throws Exception {
        // getByAddress with a given host name does no name lookup, so the test doesn't depend on a
        // resolver.
        InetAddress loopback = InetAddress.getByAddress("localhost", new byte[] {127, 0, 0, 1});
        TransportAddress fromInet = new TransportAddress(loopback, 23);
        TransportAddress fromSocket = new TransportAddress(new InetSocketAddress(loopback, 23));
        assertEquals(fromInet, fromSocket);
        // Equal objects must have equal hash codes, or they land in different buckets as hash map
        // keys.
        assertEquals(fromInet.hashCode(), fromSocket.hashCode());
    }

    @Test
    public void aUrlWithoutAPortGetsTheDefaultPort() throws Exception {
        // URL.getPort returns -1 when no port is written, so 80 here has to come from the http
        // default.
        TransportAddress address = TransportAddress.forUrl(new URL("http://127.0.0.1/"));
        assertEquals(80, address.getPort());
        assertEquals(80, address.asSocketAddress().getPort());
    }
}
