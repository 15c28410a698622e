/*
 * Decodes and encodes channel-open messages and picks the concrete message class from the channel
 * type string. read takes the four common fields first and then branches on the type. A "session"
 * open has no further fields, and a "direct-tcpip" open has a host, a port, an originator address
 * and an originator port. Any other type keeps its remaining bytes as one opaque block. write
 * recovers the type string from the message class and replays the same layout, so a message read
 * as unknown is written back with its captured bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenDirectTcpIp;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_OPEN (RFC 4254 section 5.1): channel type, sender channel, initial window size,
 * maximum packet size, then the fields of the channel type ("session", section 6.1;
 * "direct-tcpip", section 7.2). Other types keep their fields unread.
 */
public class SshMsgChannelOpenCodec implements Codec<Message> {

    private static final String SESSION = "session";
    private static final String DIRECT_TCPIP = "direct-tcpip";

    /**
     * Lists the three concrete classes that read can return, one per branch of its switch.
     */
    public static final Class[] MESSAGE_CLASSES = {
        SshMsgChannelOpenSession.class, SshMsgChannelOpenDirectTcpIp.class, SshMsgChannelOpenUnknown.class
    };

    @Override
    public Message read(InputStream stream) throws IOException {
        String channelType = StringCodec.readUsAsciiValue(stream);
        int senderChannel = Uint32Codec.readValue(stream);
        // The window is read as unsigned into a long so that sizes above Integer.MAX_VALUE stay
        // positive, while the channel and packet size stay plain ints.
        long windowSize = Uint32Codec.readUnsignedValue(stream);
        int maximumPacketSize = Uint32Codec.readValue(stream);
        // Matching is exact and case-sensitive, and any name other than the two constants goes to
        // the default branch.
        switch (channelType) {
            case SESSION:
                return new SshMsgChannelOpenSession(senderChannel, windowSize, maximumPacketSize);
            case DIRECT_TCPIP:
                String host = StringCodec.readUtf8Value(stream);
                int port = Uint32Codec.readValue(stream);
                String originatorAddress = StringCodec.readUtf8Value(stream);
                // Java evaluates constructor arguments left to right, so the trailing read of the
                // originator port happens after the address, as on the wire.
                return new SshMsgChannelOpenDirectTcpIp(senderChannel, windowSize, maximumPacketSize, host, port, originatorAddress, Uint32Codec.readValue(stream));
            default:
                // Everything after the common fields is kept unread so that write can replay it as
                // is.
                return new SshMsgChannelOpenUnknown(senderChannel, windowSize, maximumPacketSize, channelType, IoUtils.readAll(stream));
        }
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Only session and direct-tcpip take their names from the constants. Any other class must
        // be SshMsgChannelOpenUnknown, or this cast throws ClassCastException.
        String channelType = message instanceof SshMsgChannelOpenSession ? SESSION
                : message instanceof SshMsgChannelOpenDirectTcpIp ? DIRECT_TCPIP
                : ((SshMsgChannelOpenUnknown) message).channelType;
        SshMsgChannelOpen<?> open = (SshMsgChannelOpen<?>) message;
        StringCodec.writeUsAsciiValue(channelType, stream);
        Uint32Codec.writeValue(open.senderChannel, stream);
        // The narrowing cast keeps the low 32 bits. For example, a window of 4294967295L becomes
        // -1 and is passed to writeValue as that same 32-bit pattern.
        Uint32Codec.writeValue((int) open.initialWindowSize, stream);
        Uint32Codec.writeValue(open.maximumPacketSize, stream);
        if (message instanceof SshMsgChannelOpenDirectTcpIp) {
            SshMsgChannelOpenDirectTcpIp value = (SshMsgChannelOpenDirectTcpIp) message;
            StringCodec.writeUtf8Value(value.hostToConnect, stream);
            Uint32Codec.writeValue(value.portToConnect, stream);
            StringCodec.writeUtf8Value(value.originatorAddress, stream);
            Uint32Codec.writeValue(value.originatorPort, stream);
        } else if (message instanceof SshMsgChannelOpenUnknown) {
            // These bytes are written without a length prefix, because read captured them with no
            // prefix.
            stream.write(((SshMsgChannelOpenUnknown) message).data);
        }
    }
}
