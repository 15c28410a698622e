/*
 * Adds the target host and port and the originator's address and port to a channel open request,
 * and dispatches to its Handler with the callback as a plain Channel. Both strings must pass
 * Checks.notNull; neither port is range-checked, so any int is accepted.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

/**
 * SSH_MSG_CHANNEL_OPEN, channel type "direct-tcpip" (RFC 4254 section 7.2).
 */
public class SshMsgChannelOpenDirectTcpIp extends SshMsgChannelOpen<SshMsgChannelOpenDirectTcpIp.Handler> {

    public final String hostToConnect;
    public final int portToConnect;
    public final String originatorAddress;
    public final int originatorPort;

    public SshMsgChannelOpenDirectTcpIp(int senderChannel, long initialWindowSize, int maximumPacketSize, String hostToConnect, int portToConnect, String originatorAddress, int originatorPort) {
        // The shared window and packet fields are stored by SshMsgChannelOpen before this class's
        // own fields.
        super(senderChannel, initialWindowSize, maximumPacketSize);
        Checks.notNull(hostToConnect);
        this.hostToConnect = hostToConnect;
        this.portToConnect = portToConnect;
        Checks.notNull(originatorAddress);
        this.originatorAddress = originatorAddress;
        this.originatorPort = originatorPort;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, Channel<Message> callback) {
        handler.handle(this, callback);
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelOpenDirectTcpIp message, Channel<Message> callback);
    }
}
