/*
 * Carries the tunnelled connection that ended, along with the object that reports it.
 */
package com.elrorio.inet.ipclientssh;

import java.util.EventObject;

/**
 * The end of a tunnelled connection.
 */
public class SshTunnelerConnection$SshTunnelerEvent extends EventObject {

    private static final long serialVersionUID = -1204871309572271465L;

    private final SshTunnelerConnection connection;

    public SshTunnelerConnection$SshTunnelerEvent(Object source, SshTunnelerConnection connection) {
        super(source);
        this.connection = connection;
    }

    /**
     * The covariant override makes getSource return the connection, while the source argument
     * still reaches EventObject.
     */
    @Override
    public SshTunnelerConnection getSource() {
        return connection;
    }
}
