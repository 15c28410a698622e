/*
 * Keeps a message whose code is stored as an int and whose body stays as raw bytes.
 * TransportConnection.next answers it with SSH_MSG_UNIMPLEMENTED instead of passing it up, and
 * accept dispatches it to a Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.port.channel.Channel;

/**
 * A message whose number no codec entry knows; the answer to it is SSH_MSG_UNIMPLEMENTED.
 */
public class UnknownMessage extends Message<UnknownMessage.Handler> {

    public final int messageCode;
    /**
     * The array passed in is stored without being copied.
     */
    public final byte[] data;

    public UnknownMessage(int messageCode, byte[] data) {
        this.messageCode = messageCode;
        Checks.notNull(data);
        this.data = data;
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
        void handle(UnknownMessage message, Channel<Message> callback);
    }
}
