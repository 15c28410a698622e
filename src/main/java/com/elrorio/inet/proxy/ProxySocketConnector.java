/*
 * Opens a byte channel to a target through a proxy. The constructor builds a socket route from the
 * given route's local address and timeout, with the descriptor's host and port as its remote end.
 * connect opens that socket, runs the proxy service's handshake toward the route's real remote
 * address, and then relabels the channel's remote address as that target. The proxy host and port
 * are read only once, in the constructor, so later descriptor setter calls do not move this
 * connector; the credentials are read again on every connect.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.Checks;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.TransportRoute;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.ChannelIOException;
import com.elrorio.util.port.channel.Connector;
import com.elrorio.util.port.socket.SocketByteChannel;
import com.elrorio.util.port.socket.SocketConnector;
import com.elrorio.util.port.socket.SocketOptions;

public class ProxySocketConnector implements Connector<ByteChannel> {

    private final TransportRoute transport;
    private final ProxyDescriptor descriptor;
    private final ProxyService proxyService;
    private final SocketConnector connector;

    public ProxySocketConnector(ProxyDescriptor descriptor, ProxyService proxyService,
                                TransportRoute transport, SocketOptions options) {

        super();
        
        Checks.checkNotNull(descriptor);
        this.descriptor = descriptor;

        Checks.checkNotNull(proxyService);
        this.proxyService = proxyService;

        Checks.checkNotNull(transport);
        this.transport = transport;

        // The socket goes to the proxy host; the final target is reached through the proxy.
        TransportRoute socketRoute = new TransportRoute(
                transport.getLocal(),
                new TransportAddress(this.descriptor.getHost(), this.descriptor.getPort()),
                transport.getTimeout()
        );
        this.connector = new SocketConnector(socketRoute, options);
    }

    /**
     * Returns the final target, not the proxy address the socket actually connects to.
     */
    public TransportAddress remoteAddress() {
        return this.transport.getRemote();
    }

    @Override
    public ByteChannel connect() throws ChannelIOException {
        // The cast assumes SocketConnector returns a SocketByteChannel; setRemoteAddress below
        // depends on it. A failure from connect itself is outside the try and propagates
        // unwrapped.
        SocketByteChannel channel = (SocketByteChannel) this.connector.connect();
        try {
            this.proxyService.openProxy(channel, this.transport.getRemote(),
                    this.descriptor.getUsername(),
                    this.descriptor.getPassword());
            // After a successful handshake the channel reports the target, not the proxy, as its
            // remote address.
            channel.setRemoteAddress(this.transport.getRemote());
            return channel;
        } catch (Exception e) {
            channel.close();
            throw new ChannelIOException(e);
        }
    }
}
