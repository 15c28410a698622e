package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * A signature blob of one key format (RFC 4253 section 6.6).
 */
public abstract class Signature {
}
