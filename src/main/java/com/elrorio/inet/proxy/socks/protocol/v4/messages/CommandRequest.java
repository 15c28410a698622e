package com.elrorio.inet.proxy.socks.protocol.v4.messages;

import com.elrorio.util.Checks;

import java.net.Inet4Address;

/**
 * SOCKS4: base class for command request messages.
 */
public abstract class CommandRequest extends Message {

    /** Destination port. */
    public final int port;

    /** Destination IP address. */
    public final Inet4Address ip;

    /** User ID string. */
    public final String userId;

    //////////////////
    // Construction //
    //////////////////

    /**
     * Creates command request.
     * @param port Destination port.
     * @param ip Destination IP address.
     * @param userId User ID string.
     */
    protected CommandRequest(int port, Inet4Address ip, String userId) {
        this.port = port;
        Checks.checkNotNull(ip);
        this.ip = ip;
        Checks.checkNotNull(userId);
        this.userId = userId;
    }

}
