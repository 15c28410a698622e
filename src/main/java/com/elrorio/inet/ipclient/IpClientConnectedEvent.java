package com.elrorio.inet.ipclient;

import java.util.EventObject;

/**
 * Fired when an {@link IpClient} has connected.
 */
public class IpClientConnectedEvent extends EventObject {

    private final String host;

    private final int port;

    public IpClientConnectedEvent(IpClient source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
