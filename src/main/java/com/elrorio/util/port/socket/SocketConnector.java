package com.elrorio.util.port.socket;

import com.elrorio.util.Checks;
import com.elrorio.util.port.TransportRoute;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.ChannelIOException;
import com.elrorio.util.port.channel.Connector;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens a TCP socket along a {@link TransportRoute}: it binds to the route's local address if one
 * is set, connects to the remote address within the route's timeout (0 waits without limit) and
 * hands back a {@link SocketByteChannel} over the socket.
 */
public class SocketConnector implements Connector<ByteChannel> {

    private final TransportRoute route;
    private final SocketOptions options;

    /**
     * @param options may be null for the socket defaults
     */
    public SocketConnector(TransportRoute route, SocketOptions options) {
        Checks.checkNotNull(route);
        this.route = route;
        this.options = options;
    }

    @Override
    public ByteChannel connect() throws ChannelIOException {
        Socket socket = new Socket();
        try {
            if (options != null) {
                options.apply(socket);
            }
            if (route.getLocal() != null) {
                socket.bind(route.getLocal().asSocketAddress());
            }
            socket.connect(route.getRemote().asSocketAddress(),
                    (int) Math.min(route.getTimeout(), Integer.MAX_VALUE));
            return new SocketByteChannel(socket, route.getRemote());
        } catch (IOException | RuntimeException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // the connect failure is what the caller needs
            }
            throw new ChannelIOException(e);
        }
    }
}
