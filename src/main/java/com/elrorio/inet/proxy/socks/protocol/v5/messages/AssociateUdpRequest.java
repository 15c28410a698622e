package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import java.net.InetAddress;

/**
 * SOCKS5: UDP ASSOCIATE request (RFC 1928 section 4).
 */
public class AssociateUdpRequest extends CommandRequest {

    /**
     * Creates UDP associate request.
     * @param destinationAddress Destination address.
     * @param port Destination port.
     */
    public AssociateUdpRequest(InetAddress destinationAddress, int port) {
        super(destinationAddress, port);
    }

}
