/*
 * Opens a tunnel through a SOCKS 5 server on a channel that is already connected to that server.
 * openProxy offers the no-authentication and password methods, sends the username and password
 * only when the server picks password, then asks for a connection to the target address and checks
 * the reply status. Every message passes through sendMessage and receiveMessage, which share one
 * static codec and log each exchange at FINER. A rejected method, failed login or unsuccessful
 * connect status raises ProxyService$ServerException, and I/O errors propagate unchanged.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.socks.protocol.v5.marshaling.MessageCodec;
import com.elrorio.inet.proxy.socks.protocol.v5.marshaling.Messages;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodType;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandStatus;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationStatus;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.ChannelInputStream;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.ChannelOutputStream;
import com.elrorio.util.port.channel.Connection;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Socks5ProxyService implements ProxyService {

    /**
     * Text table built in the static block; the methods below read entries 0, 1, 2, 3 and 5 as
     * error texts and log formats.
     */
    private static final String[] strings;
    /**
     * One codec built once at class load and shared by every instance of this service.
     */
    private static final MessageCodec messageCodec;

    private final Logger logger;

    public Socks5ProxyService(Logger logger) {
        Checks.notNull(logger);
        this.logger = logger;
    }

    @Override
    public void openProxy(ByteChannel socket, TransportAddress address, String username, String password)
            throws IOException {
        // Both streams wrap the same channel, so each reply is read from the socket that carried
        // its request.
        InputStream in = new ChannelInputStream(socket);
        OutputStream out = new ChannelOutputStream(socket);
        // When the server picks no authentication, the password step is skipped and the connect
        // request follows at once.
        int method = negotiateAuthMethod(socket, in, out);
        if (method == AuthenticationMethodType.PASSWORD.code)
            authenticatePassword(username, password, in, out, socket);
        sendMessage(new ConnectRequest(address.asInetAddress(), address.getPort()), out, socket);
        CommandResponse response = receiveMessage(CommandResponse.class, in, socket);
        // Any status other than SUCCEEDED ends the call; a status of 5, for example, yields the
        // table's first text with "5" appended.
        if (response.status != CommandStatus.SUCCEEDED.code)
            throw new ProxyService$ServerException(strings[0]+response.status);
    }

    private int negotiateAuthMethod(ByteChannel socket, InputStream in, OutputStream out)
            throws IOException {
        sendMessage(new AuthenticationMethodRequest(AuthenticationMethodType.NONE, AuthenticationMethodType.PASSWORD), out, socket);
        AuthenticationMethodResponse response = receiveMessage(AuthenticationMethodResponse.class, in, socket);
        // Only the two offered methods are accepted; any other code the server returns is
        // formatted into the exception text as a number.
        if (response.method == AuthenticationMethodType.NONE.code || response.method == AuthenticationMethodType.PASSWORD.code)
            return response.method;
        throw new ProxyService$ServerException(String.format(strings[5], Integer.valueOf(response.method)));
    }

    private void authenticatePassword(String username, String password, InputStream in, OutputStream out, ByteChannel socket)
            throws IOException {
        sendMessage(new PasswordAuthenticationRequest(username, password), out, socket);
        PasswordAuthenticationResponse response = receiveMessage(PasswordAuthenticationResponse.class, in, socket);
        // Any status code other than SUCCESS fails the whole openProxy call before the connect
        // request is sent.
        if (response.statusCode != PasswordAuthenticationStatus.SUCCESS.code)
            throw new ProxyService$ServerException(strings[3]);
    }

    /**
     * The message is logged before it is written, so a log entry appears even when the write then
     * fails.
     */
    private void sendMessage(Message message, OutputStream out, Connection socket) throws IOException {
        logSent(socket, message);
        messageCodec.write(message, out);
    }

    @SuppressWarnings("unchecked")
    private <M extends Message> M receiveMessage(Class<M> messageType, InputStream in, Connection socket)
            throws IOException {
        // Logging follows the read, so nothing is logged when decoding throws.
        Message message = messageCodec.read(messageType, in);
        logReceived(socket, message);
        return (M) message;
    }

    private void logSent(Connection socket, Message message) {
        // The level check avoids formatting the message and the addresses when FINER output is
        // off.
        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, String.format(strings[2], socket.localAddress(), socket.remoteAddress(), message));
    }

    private void logReceived(Connection socket, Message message) {
        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, String.format(strings[1], socket.localAddress(), socket.remoteAddress(), message));
    }

    static {
        // decodes the XOR-masked string table
        String[] decoded = {"", "", "", "", "", ""};
        // The key repeats every five characters, so the character at index k uses key number k mod
        // 5.
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = decoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 109;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 56;
                        break;
                    default:
                        key = 108;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        // The codec is created after the string table; Messages.init gets a new MessageCodec, and
        // the value it returns is what gets stored.
        messageCodec = Messages.init(new MessageCodec());
    }
}
