package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.port.channel.Channel;

/**
 * Base of every SSH message. A message hands itself to the matching handler
 * (double dispatch): {@code message.accept(handler, callback)}.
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
