/*
 * Callbacks for a telnet connection: connection opened and closed, each negotiation command from
 * the host, and received text.
 */
package com.elrorio.inet.telnet;

import java.util.EventListener;

/**
 * Receives the events of a telnet connection.
 */
public interface TelnetListener extends EventListener {

    void connected(TelnetConnectedEvent event);

    void disconnected(TelnetDisconnectedEvent event);

    void doOption(DoOptionEvent event);

    void dontOption(DontOptionEvent event);

    void willOption(WillOptionEvent event);

    void wontOption(WontOptionEvent event);

    void doSubOption(DoSubOptionEvent event);

    void dataReceived(TelnetDataReceivedEvent event);
}
