package com.elrorio.inet.ipclient;

import java.util.EventObject;

/**
 * Fired when an {@link IpClient} has disconnected.
 */
public class IpClientDisconnectedEvent extends EventObject {

    public IpClientDisconnectedEvent(IpClient source, String host, int port) {
        super(source);
    }
}
