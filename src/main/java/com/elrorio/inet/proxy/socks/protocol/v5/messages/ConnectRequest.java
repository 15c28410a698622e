package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import java.net.InetAddress;

/**
 * SOCKS5: CONNECT request (RFC 1928 section 4).
 */
public class ConnectRequest extends CommandRequest {

    /**
     * Creates connect request.
     * @param destinationAddress Destination address.
     * @param port Destination port.
     */
    public ConnectRequest(InetAddress destinationAddress, int port) {
        super(destinationAddress, port);
    }

}
