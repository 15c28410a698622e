/*
 * Builds the pieces of an SSH session from SshParameters in three static steps. rawConnector makes
 * the socket connector, direct or through a proxy, and authentication picks the client
 * authentication method. connect hands both, with the SshConfiguration, to a SessionConnector and
 * opens the session. Ssh calls these in that order for each connect, so any change to the
 * parameters takes effect at the next connect.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.proxy.Proxy;
import com.elrorio.inet.proxy.ProxyDescriptor;
import com.elrorio.inet.proxy.ProxyService;
import com.elrorio.inet.proxy.ProxySocketConnector;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.ComponentClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.NoneClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PublicKeyClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnector;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Timeouts;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.TransportRoute;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.Connector;
import com.elrorio.util.port.socket.SocketConnector;
import com.elrorio.util.port.socket.SocketOptions;

import java.util.logging.Logger;

/**
 * Opens the SSH session that {@link Ssh} and {@code IpClientSsh} run their channels over, from the
 * parameters: the socket (direct or through a proxy), the authentication, the configuration.
 */
public final class SshConnections {

    private SshConnections() {
    }

    public static SessionConnection connect(Connector<ByteChannel> connector, ClientAuthentication authentication, SshParameters parameters,
            SshConfiguration configuration, Logger logger) throws Exception {
        // The host key verifier comes from the parameters, everything else about the protocol from
        // the configuration; any failure of the handshake or authentication propagates to the
        // caller as Exception.
        return new SessionConnector(connector,
                configuration.identificationString,
                configuration.keyExchangeFactory,
                configuration.encryptionFactory,
                configuration.macFactory,
                configuration.compressionFactory,
                parameters.getHostKeyVerifier(),
                authentication,
                configuration.initialWindowSize,
                configuration.maxPacketSize,
                logger).connect();
    }

    public static Connector<ByteChannel> rawConnector(SshParameters parameters) {
        // The SSH server endpoint and its timeout come from the parameters, not from the
        // constructor arguments.
        TransportAddress sshServer = new TransportAddress(parameters.getHostname(),
                parameters.getPort());
        // The route pairs the server endpoint with the connect timeout, so the same timeout
        // applies whether the socket goes direct or through a proxy.
        TransportRoute sshServerRoute = new TransportRoute(sshServer, parameters.getConnectionTimeout());

        // Only the traffic class, TCP no-delay and the reading timeout (passed through
        // Timeouts.socketTimeout) come from the parameters; every other option is a fixed true or
        // null.
        SocketOptions socketOptions = new SocketOptions(true, null,
                null, parameters.getSocketTrafficClass(), parameters.getTcpNoDelay(), null,
                null, Timeouts.socketTimeout(parameters.getReadingTimeout()));

        // A proxy is used only when both proxy type and proxy host are set. Otherwise the socket
        // connects directly.
        if (parameters.getProxyType() != null && parameters.getProxyHost() != null) {
            // Port, username and password are passed as the parameters hold them; only type and
            // host decide whether a proxy is used at all.
            ProxyDescriptor proxyDescriptor = new ProxyDescriptor(parameters.getProxyHost(), parameters.getProxyPort(),
                    parameters.getProxyUsername(), parameters.getProxyPassword());
            ProxyService proxyService = Proxy.serviceFor(parameters.getProxyType());
            // The proxy connector gets the same route and socket options as a direct one and
            // reaches the SSH server through the proxy.
            return new ProxySocketConnector(proxyDescriptor, proxyService, sshServerRoute, socketOptions);
        }
        return new SocketConnector(sshServerRoute, socketOptions);
    }

    /**
     * Precedence: an explicit ClientAuthentication, then password and key pair combined, then
     * password alone, then key pair alone, else "none" with just the username.
     */
    public static ClientAuthentication authentication(SshParameters parameters) {
        ClientAuthentication clientAuthentication;
        if (parameters.getClientAuthentication() != null) {
            clientAuthentication = parameters.getClientAuthentication();
        } else if (parameters.getPassword() != null && parameters.getKeyPair() != null) {
            // When both a password and a key pair are set, both methods go into one
            // ComponentClientAuthentication under the same username.
            clientAuthentication = new ComponentClientAuthentication(
                    PasswordClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getPassword()),
                    PublicKeyClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getKeyPair()));
        } else if (parameters.getPassword() != null) {
            clientAuthentication = PasswordClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getPassword());
        } else if (parameters.getKeyPair() != null) {
            clientAuthentication = PublicKeyClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getKeyPair());
        } else {
            // With no credentials at all, the username alone is offered through the "none" method.
            clientAuthentication = NoneClientAuthentication.defaultAuthentication(parameters.getUsername());
        }
        return clientAuthentication;
    }
}
