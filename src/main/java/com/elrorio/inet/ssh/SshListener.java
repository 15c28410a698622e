package com.elrorio.inet.ssh;

import java.util.EventListener;

/**
 * Receives the events of an {@link Ssh} client.
 */
public interface SshListener extends EventListener {

    void connected(SshConnectedEvent event);

    /** Called once for every character the host sends. */
    void dataReceived(SshDataReceivedEvent event);

    void disconnected(SshDisconnectedEvent event);
}
