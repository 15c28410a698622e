package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import com.elrorio.util.Checks;

import java.net.InetAddress;

/**
 * SOCKS5: reply to a command request (RFC 1928 section 6).
 */
public class CommandResponse extends Message {

    /** Reply field (see {@link CommandStatus}). */
    public final int status;

    /** Server bound address. */
    public final InetAddress boundAddress;

    /** Server bound port. */
    public final int boundPort;

    /**
     * Creates command response.
     * @param status Reply code.
     * @param boundAddress Server bound address.
     * @param boundPort Server bound port.
     */
    public CommandResponse(int status, InetAddress boundAddress, int boundPort) {
        this.status = status;
        Checks.checkNotNull(boundAddress);
        this.boundAddress = boundAddress;
        this.boundPort = boundPort;
    }

}
