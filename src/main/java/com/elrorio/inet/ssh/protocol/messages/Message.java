package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.port.channel.Channel;

/**
 * Base of every SSH message. A message hands itself to the matching handler
 * (double dispatch): {@code message.accept(handler, callback)}, where callback is the
 * connection the message was read from. The handlers of channel messages take it as the
 * MessageConnection (or Sink) that every MessageReader is; the others as a Channel.
 */
public abstract class Message<H extends Message.HandlerBase> {

    public static int counter;
    public static int flowCounter;
    public static int state;
    public static int controlState;

    public abstract Class handlerClass();

    public abstract void accept(H handler, Channel<Message> callback);

    public interface HandlerBase {
    }
}
