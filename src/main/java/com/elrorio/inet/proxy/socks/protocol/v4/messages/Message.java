package com.elrorio.inet.proxy.socks.protocol.v4.messages;

/**
 * SOCKS4 message base class.
 */
public abstract class Message {
    public static boolean flag;
}
