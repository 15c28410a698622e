package com.elrorio.inet.util;

import com.elrorio.inet.proxy.ProxyDescriptor;
import com.elrorio.inet.proxy.ProxyService;
import com.elrorio.inet.proxy.ProxySocketConnector;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.TransportRoute;
import com.elrorio.util.port.socket.SocketByteChannel;

import java.net.Socket;

/**
 * A socket to a host made through a proxy server; the handshake is the one of the
 * {@link ProxyService} the subclass names.
 */
public abstract class Proxy {

    private final String proxyHost;
    private final int proxyPort;
    private final ProxyService service;
    private String user;
    private String passwd;
    private Socket socket;

    protected Proxy(String proxyHost, int proxyPort, ProxyService service) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.service = service;
    }

    public void setUserPasswd(String user, String passwd) {
        this.user = user;
        this.passwd = passwd;
    }

    /**
     * Connects to the proxy and through it to host:port.
     * @param socketFactory not used (the only caller passes null): the socket to the proxy is a plain one.
     * @param timeout connect timeout in milliseconds.
     */
    public void connect(Object socketFactory, String host, int port, long timeout) throws Exception {
        ProxySocketConnector connector = new ProxySocketConnector(
                new ProxyDescriptor(proxyHost, proxyPort, user, passwd), service,
                new TransportRoute(new TransportAddress(host, port), timeout), null);
        socket = ((SocketByteChannel) connector.connect()).socket();
    }

    public Socket getSocket() {
        return socket;
    }
}
