/*
 * Holds the settings for one outgoing TCP connection (target host and port, timeouts, buffer
 * sizes, socket options, an optional proxy and window-size limits) and turns them into a connected
 * Socket. The shorter constructors each fill in defaults and hand off to a longer one, ending in
 * the fifteen-argument constructor that stores every field. createSocket picks the proxied or
 * direct TimedSocket path based only on whether proxyHost is set, then applies the read timeout
 * and the optional socket options. A static block fills DEFAULT_PROXY_TYPE and the shared strings
 * table before any constructor, setter or toString can use them.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Arguments;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;

public class ConnectionParameters implements Serializable {

    //~ Static class variables

    public static final long INFINITE_TIMEOUT = 0;

    private static final String DEFAULT_PROXY_TYPE;

    /**
     * Marks send and receive buffer sizes the caller did not give; it is stored and handed to
     * TimedSocket on the direct path as-is.
     */
    private static final int UNSET_BUFFER_SIZE = -1;
    private static final int DEFAULT_MAX_INCOMING_WINDOW_SIZE = 0x100000;
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Sixteen labels filled by the static block; toString and the port and timeout setters read
     * them by index.
     */
    private static final String[] strings;
    private String host;
    private int port;
    private long connectionTimeout;
    private long soTimeout;
    private int sendBuffer;
    private int receiveBuffer;
    /**
     * Boxed so that null can mean "leave the socket default alone": applySocketOptions skips
     * either option when it is null.
     */
    private Integer trafficClass;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;
    private Boolean tcpNoDelay;
    /**
     * Only stored, copied and returned here; no socket call in this class reads them.
     */
    private long minIncomingWindowSize;
    private long maxIncomingWindowSize;

    //~ Constructors

    public ConnectionParameters(String host,
                                int port,
                                long connectionTimeout,
                                long soTimeout,
                                int sendBuffer,
                                int receiveBuffer,
                                String proxyHost,
                                int proxyPort,
                                String proxyUserId,
                                String proxyPassword,
                                String proxyType) {
        // Supplies null for traffic class and TCP_NODELAY, then goes through the thirteen-argument
        // constructor, which adds the default window sizes.
        this(host, port, connectionTimeout, soTimeout, sendBuffer,
             receiveBuffer, null, null, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
    }

    public ConnectionParameters(String host,
                                int port) {
        // Chains through the three- and five-argument constructors, ending with timeout 0, unset
        // buffers, no proxy host, port 1080 and the default proxy type.
        this(host, port, INFINITE_TIMEOUT);
    }

    public ConnectionParameters(String host,
                                int port,
                                long connectionTimeout) {
        this(host, port, connectionTimeout, UNSET_BUFFER_SIZE, UNSET_BUFFER_SIZE);
    }

    public ConnectionParameters(String host,
                                int port,
                                long connectionTimeout,
                                String proxyHost,
                                int proxyPort,
                                String proxyUserId,
                                String proxyPassword,
                                String proxyType) {
        // The single timeout given is used for both the connection timeout and the read timeout.
        this(host, port, connectionTimeout, connectionTimeout, UNSET_BUFFER_SIZE, UNSET_BUFFER_SIZE, proxyHost,
             proxyPort, proxyUserId, proxyPassword, proxyType);
    }

    public ConnectionParameters(String host,
                                int port,
                                long connectionTimeout,
                                int sendBuffer,
                                int receiveBuffer) {
        // With proxyHost null, hasProxy is false and createSocket goes direct, even though a proxy
        // port and type are filled in.
        this(host, port, connectionTimeout, connectionTimeout, sendBuffer, receiveBuffer,
             null, DEFAULT_PROXY_PORT, null, null, DEFAULT_PROXY_TYPE);
    }

    public ConnectionParameters(String host,
                                int port,
                                int sendBuffer,
                                int receiveBuffer) {
        this(host, port, INFINITE_TIMEOUT, sendBuffer, receiveBuffer);
    }

    public ConnectionParameters(ConnectionParameters source) {
        // Copies every field, window sizes included, so the copy can be changed through setters
        // without touching the source.
        this(source.host, source.port, source.connectionTimeout, source.soTimeout,
             source.sendBuffer, source.receiveBuffer, source.trafficClass, source.tcpNoDelay,
             source.proxyHost, source.proxyPort, source.proxyUserId,
             source.proxyPassword, source.proxyType, source.minIncomingWindowSize, source.maxIncomingWindowSize);
    }

    public ConnectionParameters(String host,
                                int port,
                                long connectionTimeout,
                                long soTimeout,
                                int sendBuffer,
                                int receiveBuffer,
                                Integer trafficClass,
                                Boolean tcpNoDelay,
                                String proxyHost,
                                int proxyPort,
                                String proxyUserId,
                                String proxyPassword,
                                String proxyType,
                                long minIncomingWindowSize,
                                long maxIncomingWindowSize) {
        // Only host goes through a check here; port and timeouts are stored as given, without the
        // Preconditions calls that setPort, setConnectionTimeout and setSoTimeout make.
        super();
        Arguments.requireNonNull(host);
        this.host = host;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
        this.soTimeout = soTimeout;
        this.sendBuffer = sendBuffer;
        this.receiveBuffer = receiveBuffer;
        this.trafficClass = trafficClass;
        this.tcpNoDelay = tcpNoDelay;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
        this.minIncomingWindowSize = minIncomingWindowSize;
        this.maxIncomingWindowSize = maxIncomingWindowSize;
    }

    public ConnectionParameters(String host,
                                int port,
                                long connectionTimeout,
                                long soTimeout,
                                int sendBuffer,
                                int receiveBuffer,
                                Integer trafficClass,
                                Boolean tcpNoDelay,
                                String proxyHost,
                                int proxyPort,
                                String proxyUserId,
                                String proxyPassword,
                                String proxyType) {
        // Uses 209715 as the minimum and DEFAULT_MAX_INCOMING_WINDOW_SIZE (1,048,576) as the
        // maximum window size.
        this(host, port, connectionTimeout, soTimeout, sendBuffer, receiveBuffer, trafficClass,
             tcpNoDelay, proxyHost, proxyPort, proxyUserId, proxyPassword,
             proxyType, 209715L, DEFAULT_MAX_INCOMING_WINDOW_SIZE);
    }

    //~ Methods

    public void setMinIncomingWindowSize(long minIncomingWindowSize) {
        this.minIncomingWindowSize = minIncomingWindowSize;
    }

    public long getMinIncomingWindowSize() {
        return minIncomingWindowSize;
    }

    public void setMaxIncomingWindowSize(long maxIncomingWindowSize) {
        this.maxIncomingWindowSize = maxIncomingWindowSize;
    }

    public long getMaxIncomingWindowSize() {
        return maxIncomingWindowSize;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Preconditions.checkNotNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Accepts 0 through 65535, the full range of a TCP port number.
        Preconditions.checkRange(port, 0L, 65535L, strings[13]);
        this.port = port;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Zero, the lowest value allowed, is INFINITE_TIMEOUT.
        Preconditions.checkMinimum(connectionTimeout, 0L, strings[15]);
        this.connectionTimeout = connectionTimeout;
    }

    public Integer getTrafficClass() {
        return trafficClass;
    }

    public void setTrafficClass(Integer trafficClass) {
        this.trafficClass = trafficClass;
    }

    public long getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(long soTimeout) {
        // This value is later cast to int for Socket.setSoTimeout, so the checked minimum of 0
        // does not bound it from above.
        Preconditions.checkMinimum(soTimeout, 0L, strings[14]);
        this.soTimeout = soTimeout;
    }

    public Boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(Boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public int getSendBuffer() {
        return sendBuffer;
    }

    public void setSendBuffer(int sendBuffer) {
        // Only the direct path passes the buffer sizes on; createProxiedSocket does not use them.
        this.sendBuffer = sendBuffer;
    }

    public int getReceiveBuffer() {
        return receiveBuffer;
    }

    public void setReceiveBuffer(int receiveBuffer) {
        this.receiveBuffer = receiveBuffer;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        // A non-null value here switches createSocket to the proxied path on the next call.
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public Socket createSocket()
    throws IOException {
        // Options are applied after TimedSocket returns, so both paths get the same read timeout
        // and optional settings; the connection timeout is used only while connecting.
        Socket socket;
        if (hasProxy()) {
            socket = createProxiedSocket();
        } else {
            socket = createDirectSocket();
        }
        applySocketOptions(socket);
        return socket;
    }

    @Override
    public String toString() {
        StringBuilder reval = new StringBuilder();
        // Labels come from the strings table and string fields are wrapped in single quotes; null
        // fields are appended as the text "null" by StringBuilder.
        reval.append(strings[4]).append(host).append('\'').append(strings[2]).append(port);
        reval.append(strings[5]).append(connectionTimeout).append(strings[12]).append(soTimeout);
        reval.append(strings[6]).append(sendBuffer).append(strings[7]).append(receiveBuffer);
        reval.append(strings[10]).append(trafficClass).append(strings[8]).append(tcpNoDelay);
        reval.append(strings[0]).append(proxyHost).append('\'');
        reval.append(strings[1]).append(proxyPort).append(strings[11]).append(proxyUserId).append('\'');
        reval.append(strings[9]).append(proxyPassword).append('\'').append(strings[3]).append(proxyType).append('\'');
        reval.append('}');
        return reval.toString();
    }

    /**
     * Proxy port, user id, password and type play no part in this choice.
     */
    private boolean hasProxy() {
        return (proxyHost != null);
    }

    private Socket createProxiedSocket()
    throws IOException {
        return TimedSocket.getSocket(host, port, connectionTimeout, proxyHost, proxyPort,
                                     proxyUserId, proxyPassword, proxyType);
    }

    private Socket createDirectSocket()
    throws IOException {
        return TimedSocket.getSocket(host, port, connectionTimeout, sendBuffer, receiveBuffer);
    }

    private void applySocketOptions(Socket socket)
            throws SocketException {
        // The long is narrowed to int; a value such as 2147483648 wraps to -2147483648, which
        // Socket.setSoTimeout rejects with IllegalArgumentException.
        socket.setSoTimeout((int) soTimeout);
        if (trafficClass != null) {
            // Auto-unboxed; the null check above keeps this from throwing NullPointerException.
            socket.setTrafficClass(trafficClass);
        }
        if (tcpNoDelay != null) {
            socket.setTcpNoDelay(tcpNoDelay);
        }
    }

    static {
        // The loop makes seventeen passes, one for the default proxy type and one per table slot.
        String[] string_array = new String[16];
        String string = "";
        String defaultProxyType = null;
        // the first decoded entry is the default proxy type, the rest fill the string table in order
        for (int index = -1; index < string_array.length; index++) {
            char[] chars = string.toCharArray();
            for (int i = 0; (i < chars.length); i++) {
                char currentChar = chars[ i];
                int key;
                // Each character is XORed with a key chosen by its position modulo 5, so the keys
                // repeat every five characters.
                switch (i % 5) {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 71;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 40;
                        break;
                    default:
                        key = 21;
                        break;
                }
                chars[ i] = (char) (currentChar ^ key);
            }
            // Interned so equal labels share one String instance.
            String string2 = (new String (chars)).intern();
            if (index < 0) {
                defaultProxyType = string2;
            } else {
                string_array[index] = string2;
            }
        }
        // Assigned once after the loop because both fields are static final and must be set
        // exactly once in this block.
        DEFAULT_PROXY_TYPE = defaultProxyType;
        strings = string_array;
    }
}
