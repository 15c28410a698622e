/*
 * Manages one TCP connection to a host and port, optionally through a proxy, and tells registered
 * listeners when it connects or disconnects. The constructor sets defaults and runs a license
 * check. connect() opens the socket through TimedSocket, applies the read timeout, exposes its
 * streams through input and output and fires the connected event, while setSocket() adopts an
 * already open socket instead. The listener list is copied under the object's lock before events
 * go out, so callbacks run without holding it.
 */
package com.elrorio.inet.ipclient;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseCheck;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

public class IpClient {

    /**
     * These streams are null until connect() or setSocket() fills them, and the setters can
     * replace them directly.
     */
    protected InputStream input;
    protected OutputStream output;
    protected Socket socket;
    protected String hostname;
    protected int connectTimeout;
    protected int port;
    protected int readTimeout;
    protected int timeout;
    private Vector listeners;

    /**
     * Proxy port used when none is given; clearProxySettings() restores it.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE; static{char[] chars = "".toCharArray(); int length = chars.length; int charIndex = 0;
        while (length > charIndex) {
            int key = 0; switch (charIndex % 5) {
                case 0: key = 76; break;case 1: key = 77; break;case 2: key = 39; break;case 3: key = 90; break;default: key = 25;}
            chars[charIndex] = ((char) (chars[charIndex] ^ key));charIndex++;}
        DEFAULT_PROXY_TYPE = new String(chars).intern();}

    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;

    /**
     * When IpClientException.counter is 0, a failed license check throws a RuntimeException
     * carrying its message before hostname, port and the listener list are set. Otherwise those
     * fields keep the null or 0 written above.
     */
    public IpClient(final String hostname, final int port) {
        final int counter = IpClientException.counter;
        input = null;
        output = null;
        socket = null;
        this.hostname = null;
        connectTimeout = 30000;
        this.port = 0;
        readTimeout = 30000;
        timeout = 0;
        listeners = null;
        proxyHost = null;
        proxyPort = DEFAULT_PROXY_PORT;
        proxyUser = null;
        proxyPassword = null;
        proxyType = DEFAULT_PROXY_TYPE;
        final LicenseCheck licenseCheck = new LicenseCheck();
        if (counter == 0) {
            if (!licenseCheck.isValid()) {
                throw new RuntimeException(licenseCheck.getMessage());}
            this.hostname = hostname;
            this.port = port;
            listeners = new Vector();}
        if (counter != 0) {
            Message.counter++;}}

    /**
     * The given timeout replaces the 30000 connect default and is also kept in timeout;
     * readTimeout keeps its default.
     */
    public IpClient(final String hostname, final int port, final int timeout) {
        this(hostname, port);
        this.timeout = timeout;
        connectTimeout = timeout;}

    public void setConnectTimeout(final int connectTimeout) {
        this.connectTimeout = connectTimeout;}

    public int getConnectTimeout() {
        return connectTimeout;}

    public void setInputStream(final InputStream input) {
        synchronized (this) {
            this.input = input;}}

    public InputStream getInputStream() {
        return input;}

    public void setOutputStream(final OutputStream output) {
        synchronized (this) {
            this.output = output;}}

    public OutputStream getOutputStream() {
        return output;}

    public void setReadTimeout(final int readTimeout) {
        this.readTimeout = readTimeout;}

    public int getReadTimeout() {
        return readTimeout;}

    /**
     * Takes both streams from the given socket; hostname becomes the peer's IP address text and
     * port the remote port, and readTimeout isn't applied. An IOException comes back as an
     * IpClientException.
     */
    public void setSocket(final Socket socket) throws IpClientException {
        synchronized (this) {
            try {this.socket = socket;
                input = socket.getInputStream();
                output = socket.getOutputStream();
                hostname = socket.getInetAddress().getHostAddress();
                port = socket.getPort();} catch (final IOException e) {
                throw new IpClientException(e.getMessage(), e);}}}

    public Socket getSocket() {
        return socket;}

    public void setProxyAuthentication(final String user, final String password) {
        proxyUser = user;
        proxyPassword = password;}

    public void setProxyHost(final String host, final int port) {
        proxyHost = host;
        proxyPort = port;}

    public void setProxyType(final String type) {
        proxyType = type;}

    /**
     * Puts all proxy settings back to the constructor defaults.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);}

    public synchronized void addIpClientListener(final IpClientListener l) {
        listeners.addElement(l);}

    public void connect() throws IpClientException {
        int counter = IpClientException.counter;
        synchronized (this) {
            try {
                connecting: {
                    if (counter == 0) {
                        // With no proxy host the socket is opened directly with the connect
                        // timeout; otherwise every proxy setting goes to TimedSocket.
                        if (proxyHost == null) {
                            socket = TimedSocket.getSocket(hostname, port, connectTimeout);
                            if (counter == 0) {
                                break connecting;}}}
                    socket = TimedSocket.getSocket(hostname, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);}
                if (counter == 0) {
                    // A readTimeout of 0 or less leaves the socket's read timeout as it is; a
                    // positive value makes blocking reads fail after that many milliseconds.
                    if (readTimeout > 0) {
                        socket.setSoTimeout(readTimeout);}
                    input = socket.getInputStream();
                    output = socket.getOutputStream();}
                fireIpConnected();} catch (final Exception e) {
                // Any failure, including an exception thrown by a listener in fireIpConnected,
                // closes the socket, ignoring close errors, and is rethrown as an
                // IpClientException.
                if (socket != null) {
                    try {socket.close();} catch (final IOException x) {}}
                throw new IpClientException(e.getMessage(), e);}}
        if (Message.counter != 0) {
            counter++;
            IpClientException.counter = counter;}}

    /**
     * Before any socket exists, socket.close() throws a NullPointerException, which arrives
     * wrapped in an IpClientException; listeners hear of the disconnect only after a successful
     * close.
     */
    public void disconnect() throws IpClientException {
        synchronized (this) {
            try {socket.close();
                fireIpDisconnected();} catch (final Exception e) {
                throw new IpClientException(e.getMessage(), e);}}}

    public synchronized void removeIpClientListener(final IpClientListener l) {
        listeners.removeElement(l);}

    /**
     * The snapshot lets listeners add or remove themselves during callbacks; an exception from one
     * listener stops delivery to the rest.
     */
    protected void fireIpConnected() {
        final int counter = IpClientException.counter;
        final IpClientConnectedEvent evt = new IpClientConnectedEvent(this, hostname, port);
        Vector clone;
        int index;
        synchronized (this) {
            clone = (Vector)listeners.clone();
            index = 0;}
        while (index < clone.size()) {
            final IpClientListener listener = (IpClientListener)clone.elementAt(index);
            listener.connected(evt);
            index++;
            if (counter != 0) {
                break;}}}

    /**
     * Works like fireIpConnected, with a disconnected event carrying the same hostname and port.
     */
    protected void fireIpDisconnected() {
        final int counter = IpClientException.counter;
        final IpClientDisconnectedEvent evt = new IpClientDisconnectedEvent(this, hostname, port);
        Vector clone;
        int index;
        synchronized (this) {
            clone = (Vector)listeners.clone();
            index = 0;}
        while (index < clone.size()) {
            final IpClientListener listener = (IpClientListener)clone.elementAt(index);
            listener.disconnected(evt);
            index++;
            if (counter != 0) {
                break;}}}}
