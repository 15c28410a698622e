/*
 * Receives the connect and disconnect events that an IpClient fires.
 */
package com.elrorio.inet.ipclient;

import java.util.EventListener;

public interface IpClientListener extends EventListener {

    void connected(IpClientConnectedEvent evt);

    void disconnected(IpClientDisconnectedEvent evt);
}
