package com.elrorio.inet.ipclient;

import java.util.EventObject;

/**
 * Fired when an {@link IpClient} has connected.
 */
public class IpClientConnectedEvent extends EventObject {

    public IpClientConnectedEvent(IpClient source, String host, int port) {
        super(source);
    }
}
