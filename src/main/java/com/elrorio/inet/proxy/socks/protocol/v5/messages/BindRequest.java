package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import java.net.InetAddress;

/**
 * SOCKS5: BIND request (RFC 1928 section 4).
 */
public class BindRequest extends CommandRequest {

    /**
     * Creates bind request.
     * @param destinationAddress Destination address.
     * @param port Destination port.
     */
    public BindRequest(InetAddress destinationAddress, int port) {
        super(destinationAddress, port);
    }

}
