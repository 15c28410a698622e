/*
 * Connects an IpClient to a host through an SSH session rather than a direct socket. connect first
 * opens the SSH session, using a raw connector and an authentication built from the parameters,
 * and records the server's host key under its address. It then opens a direct TCP/IP channel to
 * hostname:port and wraps that channel in the buffered input and output streams inherited from
 * IpClient. If any step fails, both connections are closed and the error is rethrown as
 * IpClientException. disconnect closes the channel and then the session, clears the streams and
 * fires the disconnected event.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclient.IpClientException;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.SshConnections;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.connection.ChannelConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Checks;
import com.elrorio.util.logging.SwitchableLogger;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.ChannelInputStream;
import com.elrorio.util.port.channel.ChannelOutputStream;
import com.elrorio.util.port.channel.Connector;
import com.elrorio.util.port.channel.MessageChannel;
import com.elrorio.util.port.socket.SocketByteChannel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IpClientSsh extends IpClient {

    /**
     * Passed to SshConnections.connect and to both factory methods; built in the constructor from
     * the caller's parameters.
     */
    private final SshParameters parameters;
    private final SshConfiguration configuration;
    /**
     * Host keys seen by this client, keyed by remote InetAddress; an entry is added each time a
     * session opens and is exposed through getHostKeys.
     */
    private final SshHostKeys hostKeys;
    private final Logger logger;

    /**
     * Set by openSessionConnection and openChannelConnection; only the channel is reset to null on
     * disconnect, and a null channel is what marks the client as disconnected.
     */
    private SessionConnection sessionConnection;
    private ChannelConnection channelConnection;

    public IpClientSsh(SshParameters parameters, String hostname, int port, int connectionTimeout, SshConfiguration configuration) {
        super(hostname, port, connectionTimeout);
        Checks.notNull(parameters);
        this.parameters = new SshParameters(parameters);
        Checks.notNull(configuration);
        this.configuration = configuration;
        this.hostKeys = new SshHostKeys();
        // Logger handed to the SSH layer, created at Level.OFF so the session logs nothing unless
        // it is switched on.
        this.logger = SwitchableLogger.forConsole(Level.OFF);
    }

    public IpClientSsh(SshParameters parameters, String hostname, int port, int connectionTimeout) {
        this(parameters, hostname, port, connectionTimeout, SshConfiguration.defaultConfiguration());
    }

    public IpClientSsh(SshParameters parameters, String hostname, int port) {
        this(parameters, hostname, port, 0);
    }

    @Override
    public synchronized void connect() throws IpClientException {
        try {
            // Order matters: openChannelConnection opens its channel on sessionConnection, so the
            // session must exist first.
            openSessionConnection();
            openChannelConnection();

            fireIpConnected();
        } catch (Exception e) {
            // Closes in reverse order; each close method returns when its connection was never
            // created, so a failure at any step is cleaned up the same way.
            closeChannelConnection();
            closeSessionConnection();

            throw new IpClientException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void disconnect() throws IpClientException {
        // With no channel the client counts as disconnected, so a repeated call closes nothing and
        // fires no second disconnected event.
        if (!isChannelOpen()) {
            return;
        }
        closeChannelConnection();
        closeSessionConnection();

        channelConnection = null;
        input = null;
        output = null;

        fireIpDisconnected();
    }

    private boolean isChannelOpen() {
        return channelConnection != null;
    }

    @Override
    public Socket getSocket() {
        // Walks two base() layers down from the session to the message channel's byte channel, so
        // it needs a session opened by connect; before that sessionConnection is null and this
        // throws NullPointerException.
        ByteChannel channel = ((MessageChannel) sessionConnection.base()
                .base()).getChannel();
        // only socket based transports expose a socket
        if (!(channel instanceof SocketByteChannel)) {
            return null;
        }
        return ((SocketByteChannel) channel).socket();
    }

    public SshHostKeys getHostKeys() {
        return hostKeys;
    }

    protected void openSessionConnection() throws Exception {
        Connector<ByteChannel> connector = rawConnector();
        ClientAuthentication authentication = authentication();

        sessionConnection = SshConnections.connect(connector, authentication, parameters, configuration, logger);

        // Records the key the server presented under its resolved address, once connect and
        // authentication have both succeeded.
        hostKeys.put(sessionConnection.remoteAddress().asInetAddress(), sessionConnection.hostKey());
    }

    protected void closeSessionConnection() {
        if (sessionConnection == null) {
            return;
        }
        sessionConnection.close();
    }

    protected void openChannelConnection() throws Exception {
        // Asks the SSH server to connect on to this client's hostname and port, giving this
        // machine's address and port 0 as the originator.
        channelConnection = sessionConnection.openDirectTcpIpChannel(this.hostname, this.port,
                InetAddress.getLocalHost().getHostAddress(), 0, false);

        // The inherited streams read from and write to the channel; disconnect sets them back to
        // null.
        input = new BufferedInputStream(new ChannelInputStream(channelConnection));
        output = new BufferedOutputStream(new ChannelOutputStream(channelConnection));
    }

    protected void closeChannelConnection() {
        if (channelConnection == null) {
            return;
        }
        channelConnection.close();
    }

    /**
     * Protected so subclasses can change how the underlying byte channel is opened;
     * openSessionConnection calls both factories on every connect.
     */
    protected Connector<ByteChannel> rawConnector() {
        return SshConnections.rawConnector(parameters);
    }

    protected ClientAuthentication authentication() {
        return SshConnections.authentication(parameters);
    }
}
