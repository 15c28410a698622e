/*
 * Performs a SOCKS4 connect handshake on a channel that is already connected to the proxy.
 * openProxy takes the target's IPv4 address, sends a connect request with the port, address and
 * username, then reads a CommandResponse. It throws a ServerException unless the result equals the
 * REQUEST_GRANTED code. The password parameter is never sent. Every message goes through one
 * static codec and is logged at FINER with the channel's local and remote addresses.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.MessageCodec;
import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.Messages;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResult;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.Channel;
import com.elrorio.util.port.channel.ChannelInputStream;
import com.elrorio.util.port.channel.ChannelOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Socks4ProxyService implements ProxyService {

    // Encoded message texts, decoded when the class is loaded.
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

    /**
     * The codec is set up once by Messages.init and then shared by every instance and every call.
     */
    private static final MessageCodec codec = Messages.init(new MessageCodec());

    private final Logger logger;

    public Socks4ProxyService(Logger logger) {
        Checks.checkNotNull(logger);
        this.logger = logger;
    }

    @Override
    public void openProxy(ByteChannel delegate, TransportAddress remoteAddress, String username, String password)
            throws IOException {
        InputStream in = new ChannelInputStream(delegate);
        OutputStream out = new ChannelOutputStream(delegate);

        // The cast requires the target to be an IPv4 address; any other InetAddress type throws
        // ClassCastException, which ProxySocketConnector closes the channel on and wraps.
        Inet4Address address = (Inet4Address) remoteAddress.asInetAddress();
        // Only the username goes into the request; the password argument is ignored.
        ConnectRequest request = new ConnectRequest(remoteAddress.getPort(), address, username);
        send(request, out, delegate);

        CommandResponse response = receive(CommandResponse.class, in, delegate);
        if (response.result != CommandResult.REQUEST_GRANTED.code) {
            // The failure message is strings[2] with the numeric result code appended, and the
            // channel is left open for the caller to close.
            throw new ProxyService$ServerException(strings[2] + response.result);
        }
    }

    private void send(Message message, OutputStream out, Channel channel) throws IOException {
        logOutgoing(channel, message);
        codec.write(message, out);
    }

    /**
     * The expected class is passed to the codec so it decodes that message type; the cast back to
     * M is still unchecked.
     */
    private <M extends Message> M receive(Class<M> expected, InputStream in, Channel channel) throws IOException {
        Message message = codec.read(expected, in);

        logIncoming(channel, message);
        return (M) message;
    }

    private void logOutgoing(Channel channel, Message message) {
        // Checking the level first skips String.format and the two address lookups when FINER
        // logging is off.
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(
                    strings[1],
                    channel.localAddress(),
                    channel.remoteAddress(),
                    message)
            );
        }
    }

    private void logIncoming(Channel channel, Message message) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(
                    strings[0],
                    channel.localAddress(),
                    channel.remoteAddress(),
                    message)
            );
        }
    }

    /**
     * Same position-modulo-5 XOR and intern as the other decode methods, with this class's own key
     * cycle.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
