package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.io.IOException;

/**
 * Compresses the payloads of one direction of a session, packet by packet (RFC 4253 section 6.2).
 */
public interface Compression {

	byte[] compress(byte[] data, int offset, int length) throws IOException;

	byte[] decompress(byte[] data, int offset, int length) throws IOException;

}
