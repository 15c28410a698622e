/*
 * Abstract base for global requests, keeping only the wantReply flag that subclasses must pass up
 * through its only constructor.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;

public abstract class SshMsgGlobalRequest<H extends Message.HandlerBase> extends Message<H> {

    public final boolean wantReply;

    public SshMsgGlobalRequest(boolean wantReply) {
        this.wantReply = wantReply;
    }
}
