package com.elrorio.inet.proxy.socks.protocol.v5.messages;

/**
 * SOCKS5 message base class (RFC 1928, RFC 1929).
 */
public abstract class Message {
}
