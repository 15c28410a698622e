package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import com.elrorio.util.Checks;

import java.net.InetAddress;

/**
 * SOCKS5: base class for command request messages (RFC 1928 section 4).
 */
public abstract class CommandRequest extends Message {

    /** Destination address. */
    public final InetAddress destinationAddress;

    /** Destination port. */
    public final int port;

    /**
     * Creates command request.
     * @param destinationAddress Destination address.
     * @param port Destination port.
     */
    protected CommandRequest(InetAddress destinationAddress, int port) {
        Checks.checkNotNull(destinationAddress);
        this.destinationAddress = destinationAddress;
        this.port = port;
    }

}
