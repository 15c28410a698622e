/*
 * Performs an HTTP proxy handshake on a byte channel that is already connected to the proxy.
 * openProxy wraps the channel in an input and an output stream, writes one connect request with
 * the target host, port and credentials, then reads one response and throws a ServerException
 * unless the status is 200. send and receive both use one static codec, and each message is logged
 * at FINER with the channel's local and remote addresses. The response is read only after the
 * request has been written.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.http.protocol.marshaling.MessageCodec;
import com.elrorio.inet.proxy.http.protocol.marshaling.Messages;
import com.elrorio.inet.proxy.http.protocol.messages.ConnectRequest;
import com.elrorio.inet.proxy.http.protocol.messages.ConnectResponse;
import com.elrorio.inet.proxy.http.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.port.channel.ChannelInputStream;
import com.elrorio.util.port.channel.ChannelOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpProxyService implements ProxyService {

    // Encoded message texts, decoded when the class is loaded.
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

    /**
     * One codec from Messages.client() is shared by every instance and by every thread that calls
     * openProxy.
     */
    private static final MessageCodec codec = Messages.client();
    /**
     * Only this exact code counts as success; any other status, including other 2xx codes, makes
     * openProxy throw.
     */
    private static final int STATUS_OK = 200;

    private final Logger logger;

    public HttpProxyService(Logger logger) {
        Checks.checkNotNull(logger);
        this.logger = logger;
    }

    @Override
    public void openProxy(ByteChannel delegate, TransportAddress remoteAddress, String username, String password) throws IOException {
        // Both streams wrap the same delegate, so the request write and the response read happen
        // on one connection.
        ChannelInputStream in = new ChannelInputStream(delegate);
        ChannelOutputStream out = new ChannelOutputStream(delegate);

        ConnectRequest request = new ConnectRequest(remoteAddress.getHost(), remoteAddress.getPort(), username, password);
        send(request, out, delegate);

        ConnectResponse response = receive(in, delegate);
        // On failure the channel is left open for the caller to close; strings[2] is formatted
        // with the reason phrase first and the status code second.
        if (response.statusCode != STATUS_OK) {
            throw new ProxyService$ServerException(String.format(strings[2],
                                                    response.reasonPhrase,
                                                    response.statusCode));
        }
    }

    private void send(Message message, OutputStream out, Channel channel) throws IOException {
        logOutgoing(channel, message);
        codec.write(message, out);
    }

    /**
     * The cast is unchecked: the codec decides which type it decodes, so a mismatch with M shows
     * up as a ClassCastException where the caller assigns the result, not inside this method.
     */
    private <M extends Message> M receive(InputStream in, Channel channel) throws IOException {
        Message message = codec.read(in);

        logIncoming(channel, message);
        return (M) message;
    }

    private void logOutgoing(Channel channel, Message message) {
        // Checking the level first skips String.format and the two address lookups when FINER
        // logging is off.
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER,
                       String.format(strings[3],
                                     channel.localAddress(),
                                     channel.remoteAddress(),
                                     message));
        }
    }

    private void logIncoming(Channel channel, Message message) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER,
                       String.format(strings[1],
                                     channel.localAddress(),
                                     channel.remoteAddress(),
                                     message));
        }
    }

    /**
     * XORs each character with a key picked by its position modulo 5, so the five keys repeat
     * along the text, then interns the result so equal texts share one instance; an empty input
     * gives an empty string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
