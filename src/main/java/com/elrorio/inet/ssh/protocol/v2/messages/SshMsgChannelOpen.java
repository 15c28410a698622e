/*
 * Holds the fields every channel open request shares; each subclass fixes the Handler type H and
 * adds its channel type's own fields.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;

/**
 * SSH_MSG_CHANNEL_OPEN (RFC 4254 section 5.1); subclasses add the fields of one channel type.
 */
public abstract class SshMsgChannelOpen<H extends Message.HandlerBase> extends Message<H> {

    public final int senderChannel;
    /**
     * A long leaves room for the whole uint32 range, up to 4294967295.
     */
    public final long initialWindowSize;
    public final int maximumPacketSize;

    public SshMsgChannelOpen(int senderChannel, long initialWindowSize, int maximumPacketSize) {
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maximumPacketSize = maximumPacketSize;
    }
}
