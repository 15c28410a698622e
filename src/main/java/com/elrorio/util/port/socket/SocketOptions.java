package com.elrorio.util.port.socket;

import java.net.Socket;
import java.net.SocketException;

/**
 * Options a {@link SocketConnector} sets on its socket before it connects. A null value leaves
 * the socket's default in place.
 */
public class SocketOptions {

    private final boolean keepAlive;
    private final Integer sendBufferSize;
    private final Integer receiveBufferSize;
    private final Integer trafficClass;
    private final Boolean tcpNoDelay;
    private final Integer soLinger;
    private final Boolean reuseAddress;
    private final Integer soTimeout;

    /**
     * @param soLinger linger time in seconds; a negative value turns lingering off
     * @param soTimeout read timeout in milliseconds, 0 for none
     */
    public SocketOptions(boolean keepAlive, Integer sendBufferSize, Integer receiveBufferSize,
                         Integer trafficClass, Boolean tcpNoDelay, Integer soLinger,
                         Boolean reuseAddress, Integer soTimeout) {
        this.keepAlive = keepAlive;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
        this.trafficClass = trafficClass;
        this.tcpNoDelay = tcpNoDelay;
        this.soLinger = soLinger;
        this.reuseAddress = reuseAddress;
        this.soTimeout = soTimeout;
    }

    public void apply(Socket socket) throws SocketException {
        socket.setKeepAlive(keepAlive);
        if (sendBufferSize != null) {
            socket.setSendBufferSize(sendBufferSize);
        }
        if (receiveBufferSize != null) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
        if (trafficClass != null) {
            socket.setTrafficClass(trafficClass);
        }
        if (tcpNoDelay != null) {
            socket.setTcpNoDelay(tcpNoDelay);
        }
        if (soLinger != null) {
            socket.setSoLinger(soLinger >= 0, Math.max(soLinger, 0));
        }
        if (reuseAddress != null) {
            socket.setReuseAddress(reuseAddress);
        }
        if (soTimeout != null) {
            socket.setSoTimeout(soTimeout);
        }
    }
}
